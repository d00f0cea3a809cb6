/*
 * Shows the item archive: a searchable, scrolling list of wiki entries on the left and the
 * selected entry's title and wrapped description on the right. Entries flow through three lists:
 * updateVisibleItems keeps the ones the unlock state allows, updateFilteredItems applies the
 * search text, and rebuildDisplayRows flattens the result into rows where all schematics sit under
 * one collapsible group row. The search responder, group clicks and inventory changes reported
 * while rendering all rebuild these lists, always refreshing items before the filtered rows that
 * read it. Clicks, wheel input and drawing share listStartIndex, the first shown row, and
 * textStartIndex, the first shown description line.
 */
package com.quamerex.wiki.client;

import com.quamerex.wiki.QuameRexWiki;
import io.github.manasmods.tensura.client.screen.templates.IScrollBar;
import io.github.manasmods.tensura.client.screen.templates.SimpleScreen;
import io.github.manasmods.tensura.util.client.RenderHelper;
import io.github.manasmods.tensura.util.client.ScreenHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.FormattedCharSequence;
import org.lwjgl.glfw.GLFW;

public final class FoxItemWikiScreen extends SimpleScreen implements IScrollBar {
    public static final Component TITLE = Component.translatable("quamerex_wiki.menu.item_archive");
    private static final ResourceLocation BACKGROUND = ResourceLocation.fromNamespaceAndPath(
            QuameRexWiki.MOD_ID,
            "textures/gui/item_wiki.png");
    private static final ResourceLocation ABILITY_BAR = ResourceLocation.fromNamespaceAndPath(
            "tensura",
            "textures/gui/ability_button.png");
    private static final Component PLACEHOLDER = Component.translatable("quamerex_wiki.placeholder");
    /**
     * Added to guiTop and guiCenterY after super.init centres the screen, moving the whole layout
     * down by two pixels.
     */
    private static final int GUI_Y_OFFSET = 2;

    private static final int WIKI_TITLE_X = 121;
    private static final int WIKI_TITLE_Y = 33;
    private static final int WIKI_TITLE_WIDTH = 102;
    private static final int WIKI_TITLE_HEIGHT = 15;

    private static final int WIKI_DESCRIPTION_X = 121;
    private static final int WIKI_DESCRIPTION_Y = 59;
    private static final int WIKI_DESCRIPTION_WIDTH = 102;
    private static final int WIKI_DESCRIPTION_HEIGHT = 95;

    private static final int SEARCH_FIELD_X = 19;
    private static final int SEARCH_FIELD_Y = 50;

    private static final int ITEM_LIST_X = 6;
    private static final int ITEM_LIST_Y = 66;
    /**
     * The wheel area spans x 5 to 109 and y 65 to 158, slightly wider than the 89-pixel rows so it
     * also covers the scroll bar at x 98.
     */
    private static final int ITEM_LIST_HOVER_X = 5;
    private static final int ITEM_LIST_HOVER_Y = 65;
    private static final int ITEM_LIST_HOVER_WIDTH = 104;
    private static final int ITEM_LIST_HOVER_HEIGHT = 93;
    /**
     * Group text is clipped to 72 pixels starting at x+3, ending at 75, so it never runs under the
     * arrow drawn at x+78.
     */
    private static final int GROUP_ARROW_X = 78;
    private static final int GROUP_TEXT_WIDTH = 72;

    /**
     * Description text is drawn at 80 percent size; splitDescription and renderDescriptionLines
     * both use this factor for wrapping and line spacing.
     */
    private static final float DESCRIPTION_TEXT_SCALE = 0.8F;

    /**
     * Entries the unlock state allows, in file order; filteredItems and displayRows are derived
     * from it and rebuilt whenever it changes.
     */
    private final List<FoxItemWikiData.Entry> items = new ArrayList<>();
    private final List<FoxItemWikiData.Entry> filteredItems = new ArrayList<>();
    private final List<ItemListRow> displayRows = new ArrayList<>();
    /**
     * Compared by id rather than by reference, and cleared by updateVisibleItems once its entry is
     * no longer visible.
     */
    private FoxItemWikiData.Entry selectedItem;
    private EditBox searchField;
    /**
     * Kept across init, which runs again when the screen is rebuilt, so the search text is put
     * back into the new edit box.
     */
    private String nameFilter = "";
    private float scrollOffset;
    private boolean scrolling;
    /**
     * Toggled by clicking the group row; a non-blank search shows the schematics regardless of
     * this flag.
     */
    private boolean schematicsExpanded;
    private int listStartIndex;
    private int textStartIndex;

    public FoxItemWikiScreen() {
        // 256 by 167 is the size of the background texture area blitted in renderBackground.
        super(TITLE, 256, 167);
        this.shouldFade = false;
    }

    @Override
    protected void init() {
        super.init();
        this.guiTop += GUI_Y_OFFSET;
        this.guiCenterY += GUI_Y_OFFSET;
        // renderBackground calls renderWidgets itself, placing the widgets after the tab bases and
        // before the current-tab overlay, list and text.
        this.shouldRenderWidgets = false;
        this.scrollOffset = 0.0F;
        this.listStartIndex = 0;
        this.textStartIndex = 0;

        // Only the menu tabs at least 200 pixels right of the left edge are kept.
        ScreenHelper.getMenuTabs(4, this.guiLeft, this.guiTop).stream()
                .filter(button -> button.getX() >= this.guiLeft + 200)
                .forEach(this::addRenderableWidget);

        FoxWikiTabButtons.disableOriginalThirdRightTab(this, this.guiLeft, this.guiTop);
        this.addRenderableWidget(FoxWikiTabButtons.createMainButton(this.guiLeft, this.guiTop));
        if (FoxWikiTabButtons.isTrBeyondLoaded()) {
            FoxWikiTabButtons.disableTrBeyondTab(this, this.guiLeft, this.guiTop);
            this.addRenderableWidget(FoxWikiTabButtons.createTrBeyondButton(this.guiLeft, this.guiTop));
        }

        this.searchField = new EditBox(this.font, this.guiLeft + SEARCH_FIELD_X, this.guiTop + SEARCH_FIELD_Y, 79, 9,
                Component.empty());
        this.searchField.setBordered(false);
        // Every edit resets the list to its top row before filtering, so the start index never
        // points past a shorter row list.
        this.searchField.setResponder(value -> {
            this.nameFilter = value;
            this.setScrollOffset(0.0F);
            this.setListStartIndex(0);
            this.updateFilteredItems();
        });
        this.addRenderableWidget(this.searchField);
        this.searchField.setValue(this.nameFilter == null ? "" : this.nameFilter);
        // The return value is ignored here because both lists are rebuilt just below.
        FoxItemWikiUnlockState.observeInventory(this.minecraft == null ? null : this.minecraft.player);
        this.updateVisibleItems();
        this.updateFilteredItems();
    }

    @Override
    public void renderBackground(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        graphics.blit(BACKGROUND, this.guiLeft, this.guiTop, 0, 0, this.imageWidth, this.imageHeight);
        FoxWikiTopTabs.render(graphics, this, this.guiLeft, this.guiTop, mouseX, mouseY);
        graphics.drawString(this.font, TITLE, this.guiLeft + 105, this.guiTop + 10, 0xFFFFFF);
        if (FoxWikiTabButtons.isTrBeyondLoaded()) {
            FoxWikiTabButtons.renderTrBeyondTabBase(graphics, this.guiLeft, this.guiTop, mouseX, mouseY);
        }
        super.renderWidgets(graphics, mouseX, mouseY, partialTick);
        FoxWikiTabButtons.renderCurrentWikiTab(graphics, this, this.guiLeft, this.guiTop, mouseX, mouseY);
        // A true result means the visible set may have changed; items must be refreshed first
        // because updateFilteredItems reads it.
        if (FoxItemWikiUnlockState.observeInventory(this.minecraft == null ? null : this.minecraft.player)) {
            this.updateVisibleItems();
            this.updateFilteredItems();
        }
        this.renderItemList(graphics, mouseX, mouseY);
        this.renderScrollBar(graphics, mouseX, mouseY);
        this.renderWikiText(graphics);
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        // Handled in priority order: top tabs, scroll bar, then list rows; a click outside the
        // search field also removes its focus before the rows are tested.
        if (FoxWikiTopTabs.clicked(mouseX, mouseY, button, this.guiLeft, this.guiTop, FoxWikiTopTabs.Tab.ITEM)) {
            return true;
        }
        if (this.clickedScrollBar(mouseX, mouseY)) {
            return true;
        }
        if (!RenderHelper.mouseOver(mouseX, mouseY, this.searchField.getX(), this.searchField.getX() + this.searchField.getWidth(),
                this.searchField.getY(), this.searchField.getY() + this.searchField.getHeight())) {
            this.searchField.setFocused(false);
        }
        int x = this.guiLeft + ITEM_LIST_X;
        int y = this.guiTop + ITEM_LIST_Y;
        int endIndex = Math.min(this.listStartIndex + this.getScrollBarRenderCount(), this.displayRows.size());
        for (int i = this.listStartIndex; i < endIndex; i++) {
            // Rows are 13 pixels apart from the first visible one: with listStartIndex 2, row 4 is
            // hit-tested at y+26.
            int rowY = y + (i - this.listStartIndex) * 13;
            if (RenderHelper.mouseOver(mouseX, mouseY, x, x + 89, rowY, rowY + 13)) {
                ItemListRow row = this.displayRows.get(i);
                if (row.isGroup()) {
                    // Expanding or collapsing changes the row count, so scrolling resets to the
                    // top before the rows are rebuilt.
                    this.schematicsExpanded = !this.schematicsExpanded;
                    this.setScrollOffset(0.0F);
                    this.setListStartIndex(0);
                    this.updateFilteredItems();
                    ScreenHelper.clicked();
                    return true;
                }
                this.selectedItem = row.entry();
                // A newly selected entry always starts its description at the first line.
                this.textStartIndex = 0;
                ScreenHelper.clicked();
                return true;
            }
        }
        return super.mouseClicked(mouseX, mouseY, button);
    }

    @Override
    public boolean mouseDragged(double mouseX, double mouseY, int button, double dragX, double dragY) {
        // The scroll bar gets the drag first; other handling runs only when it declines.
        return this.draggedScrollBar(mouseY) || super.mouseDragged(mouseX, mouseY, button, dragX, dragY);
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double deltaX, double deltaY) {
        if (RenderHelper.mouseOver(mouseX, mouseY, this.guiLeft + WIKI_DESCRIPTION_X, this.guiLeft + WIKI_DESCRIPTION_X
                + WIKI_DESCRIPTION_WIDTH, this.guiTop + WIKI_DESCRIPTION_Y, this.guiTop + WIKI_DESCRIPTION_Y
                + WIKI_DESCRIPTION_HEIGHT)) {
            // Wheel up gives positive deltaY and so lowers the start line. The cast truncates, so
            // a delta of 0.5 moves nothing; only the lower bound is applied here and
            // renderWikiText clamps the upper one.
            this.textStartIndex = Math.max(this.textStartIndex + (int) -deltaY, 0);
            return true;
        }
        if (RenderHelper.mouseOver(mouseX, mouseY, this.guiLeft + ITEM_LIST_HOVER_X, this.guiLeft + ITEM_LIST_HOVER_X
                + ITEM_LIST_HOVER_WIDTH, this.guiTop + ITEM_LIST_HOVER_Y, this.guiTop + ITEM_LIST_HOVER_Y
                + ITEM_LIST_HOVER_HEIGHT)) {
            this.scrolledScrollBar(deltaY);
            return true;
        }
        return super.mouseScrolled(mouseX, mouseY, deltaX, deltaY);
    }

    @Override
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        // The edit box handles keys first, so editing keys such as Backspace reach it before any
        // screen binding.
        if (this.searchField.keyPressed(keyCode, scanCode, modifiers)) {
            return true;
        }
        // While the search field is focused, every key except Escape is swallowed, so
        // typing does not trigger screen key bindings.
        if (this.searchField.isFocused() && this.searchField.isVisible() && keyCode != GLFW.GLFW_KEY_ESCAPE) {
            return true;
        }
        return super.keyPressed(keyCode, scanCode, modifiers);
    }

    private void renderItemList(GuiGraphics graphics, int mouseX, int mouseY) {
        int x = this.guiLeft + ITEM_LIST_X;
        int y = this.guiTop + ITEM_LIST_Y;
        int endIndex = Math.min(this.listStartIndex + this.getScrollBarRenderCount(), this.displayRows.size());
        for (int i = this.listStartIndex; i < endIndex; i++) {
            int rowY = y + (i - this.listStartIndex) * 13;
            ItemListRow row = this.displayRows.get(i);
            MutableComponent name = Component.literal(row.label());
            boolean hovered = RenderHelper.mouseOver(mouseX, mouseY, x, x + 89, rowY, rowY + 13);
            boolean selected = !row.isGroup() && this.selectedItem != null && this.selectedItem.id().equals(row.entry().id());
            // The 89 by 26 texture holds two 13-pixel states: v 0 for normal rows and v 13 for
            // hovered or selected ones.
            graphics.blit(ABILITY_BAR, x, rowY, 0.0F, hovered || selected ? 13.0F : 0.0F, 89, 13, 89, 26);
            if (row.isGroup()) {
                RenderHelper.drawScrollingText(graphics, this.font, name, x + 3, rowY + 3, GROUP_TEXT_WIDTH, 0xFFFFFF);
                graphics.drawString(this.font, this.getSchematicsArrow(), x + GROUP_ARROW_X, rowY + 3, 0xFFFFFF, false);
            } else {
                // Item labels get 83 pixels from x+3, staying inside the 89-pixel row.
                RenderHelper.drawScrollingText(graphics, this.font, name, x + 3, rowY + 3, 83, 0xFFFFFF);
            }
            if (hovered) {
                // The full label is shown as a tooltip, since the drawn text may be clipped.
                this.setTooltipForNextRenderPass(name);
            }
        }
    }

    private void renderWikiText(GuiGraphics graphics) {
        if (this.selectedItem == null) {
            return;
        }
        MutableComponent title = Component.literal(this.selectedItem.name());
        // The title is centred vertically in the 15-pixel band; with a 9-pixel font line the
        // offset is (15 - 9) / 2 = 3.
        RenderHelper.drawCenteredText(graphics, this.font, title, this.guiLeft + WIKI_TITLE_X,
                this.guiTop + WIKI_TITLE_Y + (WIKI_TITLE_HEIGHT - this.font.lineHeight) / 2, WIKI_TITLE_WIDTH,
                0xFFFFFF);
        // A blank description shows the translated placeholder instead of an empty box.
        List<DescriptionLine> lines = this.splitDescription(this.selectedItem.description().isBlank() ?
                PLACEHOLDER.getString() : this.selectedItem.description());
        // Keeps at least the last line on screen: with 12 lines the start is held between 0 and
        // 11.
        this.textStartIndex = Math.clamp(this.textStartIndex, 0, Math.max(0, lines.size() - 1));
        this.renderDescriptionLines(graphics, lines, this.textStartIndex);
    }

    private List<DescriptionLine> splitDescription(String text) {
        List<DescriptionLine> lines = new ArrayList<>();
        boolean hasContentLine = false;
        boolean lastRenderedLineBlank = false;
        // Wrap width in unscaled font units, since the text is drawn scaled down.
        int splitWidth = Math.max(1, Math.round(WIKI_DESCRIPTION_WIDTH / DESCRIPTION_TEXT_SCALE));
        // Splits on any line-break sequence; the -1 limit keeps trailing empty pieces, which the
        // blank-line branch then handles.
        for (String rawLine : text.split("\\R", -1)) {
            String line = rawLine.trim();
            if (line.isBlank()) {
                // Blank lines before the first text are dropped; each blank line after text adds
                // one empty line, so consecutive blanks are kept.
                if (hasContentLine && !lines.isEmpty()) {
                    lines.add(new DescriptionLine(Component.empty().getVisualOrderText()));
                    lastRenderedLineBlank = true;
                }
                continue;
            }
            // A section header gets one spacer line before it, unless it is the first text or a
            // blank line already precedes it.
            if (isItemSectionHeader(line) && hasContentLine && !lastRenderedLineBlank) {
                lines.add(new DescriptionLine(Component.empty().getVisualOrderText()));
                lastRenderedLineBlank = true;
            }
            // Each trimmed source line wraps to as many lines as the font needs at the split
            // width.
            for (FormattedCharSequence sequence : this.font.split(Component.literal(line), splitWidth)) {
                lines.add(new DescriptionLine(sequence));
            }
            hasContentLine = true;
            lastRenderedLineBlank = false;
        }
        return lines;
    }

    private static boolean isItemSectionHeader(String line) {
        String lowerLine = line.toLowerCase(Locale.ROOT);
        // Chinese prefixes are matched as written, with their full-width colon; English prefixes
        // such as usage: are matched case-insensitively.
        return line.startsWith("来源：") || line.startsWith("用途：") || line.startsWith("状态：")
                || lowerLine.startsWith("obtainment:") || lowerLine.startsWith("usage:") || lowerLine.startsWith("status:");
    }

    private void renderDescriptionLines(GuiGraphics graphics, List<DescriptionLine> lines, int start) {
        int x = this.guiLeft + WIKI_DESCRIPTION_X;
        int y = this.guiTop + WIKI_DESCRIPTION_Y;
        int bottom = y + WIKI_DESCRIPTION_HEIGHT;
        // The scissor clips the last, partly fitting line to the description box.
        graphics.enableScissor(x, y, x + WIKI_DESCRIPTION_WIDTH, bottom);
        for (int i = start; i < lines.size() && y < bottom; i++) {
            DescriptionLine line = lines.get(i);
            // round(9 * 0.8) = round(7.2) = 7 pixels per line with a 9-pixel font, so lines start
            // at offsets 0 to 91 and 14 fit in the 95-pixel box.
            int lineHeight = Math.max(1, Math.round(this.font.lineHeight * DESCRIPTION_TEXT_SCALE));
            graphics.pose().pushPose();
            // Translating before scaling keeps each line's origin at its unscaled screen position
            // while shrinking only the glyphs.
            graphics.pose().translate(x, y, 0.0F);
            graphics.pose().scale(DESCRIPTION_TEXT_SCALE, DESCRIPTION_TEXT_SCALE, 1.0F);
            graphics.drawString(this.font, line.text(), 0, 0, 0xFFFFFF, false);
            graphics.pose().popPose();
            y += lineHeight;
        }
        graphics.disableScissor();
    }

    private void updateFilteredItems() {
        this.filteredItems.clear();
        this.displayRows.clear();
        // The filter is trimmed and lowercased once, so a search of only spaces counts as empty
        // and leaves the group folded.
        String filter = this.nameFilter == null ? "" : this.nameFilter.trim().toLowerCase(Locale.ROOT);
        this.filteredItems.addAll(this.items.stream()
                .filter(entry -> entry.matches(filter))
                .toList());
        // Any non-empty search expands the schematics group, so its matches show without a click.
        this.rebuildDisplayRows(!filter.isEmpty());
        // Scrolling is reapplied with zero delta once the row count changes.
        this.scrolledScrollBar(0.0D);
    }

    /**
     * Non-schematic entries become rows in filtered order; all schematics collapse into one group
     * row placed where the first one appears, labelled with that entry's localized category.
     * Filtered order A, S1, B, S2 gives A, group, B, or A, group, S1, S2, B when expanded. No
     * group row appears when no schematic passes the filter.
     */
    private void rebuildDisplayRows(boolean forceExpandedGroups) {
        List<FoxItemWikiData.Entry> schematics = this.filteredItems.stream()
                .filter(FoxItemWikiData.Entry::isSchematic)
                .toList();
        boolean schematicsGroupAdded = false;
        for (FoxItemWikiData.Entry entry : this.filteredItems) {
            if (!entry.isSchematic()) {
                this.displayRows.add(ItemListRow.item(entry));
                continue;
            }
            if (schematicsGroupAdded) {
                continue;
            }
            schematicsGroupAdded = true;
            this.displayRows.add(ItemListRow.group(entry.categoryName()));
            if (this.schematicsExpanded || forceExpandedGroups) {
                schematics.stream()
                        .map(ItemListRow::item)
                        .forEach(this.displayRows::add);
            }
        }
    }

    private String getSchematicsArrow() {
        // Uses the same trimmed-search test as updateFilteredItems, so the arrow points down
        // whenever the group is forced open.
        return this.schematicsExpanded || (this.nameFilter != null && !this.nameFilter.trim().isEmpty()) ? "▼" : "▶";
    }

    private void updateVisibleItems() {
        this.items.clear();
        this.items.addAll(FoxItemWikiData.getEntries().stream()
                .filter(FoxItemWikiUnlockState::isVisible)
                .toList());
        // A selection hidden by the unlock state is dropped along with its description scroll
        // position.
        if (this.selectedItem != null && this.items.stream().noneMatch(entry -> entry.id().equals(this.selectedItem.id()))) {
            this.selectedItem = null;
            this.textStartIndex = 0;
        }
    }

    @Override
    public int getScrollBarX() {
        return this.guiLeft + 98;
    }

    @Override
    public int getScrollBarY() {
        return this.guiTop + ITEM_LIST_Y;
    }

    @Override
    public int getScrollBarTotalSpace() {
        // The 91-pixel track matches 7 rows of 13 pixels.
        return 91;
    }

    @Override
    public int getScrollBarListSize() {
        return this.displayRows.size();
    }

    @Override
    public int getScrollBarRenderCount() {
        // Seven rows fit in the list area; clicks and drawing both stop after this many rows.
        return 7;
    }

    @Override
    public float getScrollOffset() {
        return this.scrollOffset;
    }

    @Override
    public boolean isScrolling() {
        return this.scrolling;
    }

    @Override
    public void setListStartIndex(int value) {
        this.listStartIndex = value;
    }

    @Override
    public void setScrolling(boolean value) {
        this.scrolling = value;
    }

    @Override
    public void setScrollOffset(float value) {
        this.scrollOffset = value;
    }

    private record DescriptionLine(FormattedCharSequence text) {
    }

    /**
     * A null entry marks the schematics group row; the label is fixed, in the current language,
     * when the row is built.
     */
    private record ItemListRow(FoxItemWikiData.Entry entry, String label) {
        static ItemListRow item(FoxItemWikiData.Entry entry) {
            return new ItemListRow(entry, entry.name());
        }

        static ItemListRow group(String label) {
            return new ItemListRow(null, label);
        }

        boolean isGroup() {
            return this.entry == null;
        }
    }
}
