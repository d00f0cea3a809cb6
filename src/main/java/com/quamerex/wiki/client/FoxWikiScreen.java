/*
 * Runs a client screen that lists the player's learned skills that the wiki can open, filtered by
 * a search box and sorted by name. Beside the list it draws the wiki title and the wrapped
 * description of the displayed skill, and it can show an evolution panel below. The displayed
 * skill is the list selection if there is one, otherwise an external skill passed to the
 * constructor. Both skill lists are rebuilt on every frame in renderBackground, so learning or
 * losing a skill changes the list and can drop the selection. init must fill learnedSkills before
 * selectInitialSkill runs, and it runs only on the first init.
 */
package com.quamerex.wiki.client;

import io.github.manasmods.manascore.skill.api.ManasSkill;
import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.manascore.skill.api.SkillAPI;
import io.github.manasmods.tensura.ability.TensuraSkill;
import io.github.manasmods.tensura.client.screen.templates.IScrollBar;
import io.github.manasmods.tensura.client.screen.templates.SimpleScreen;
import io.github.manasmods.tensura.util.client.RenderHelper;
import io.github.manasmods.tensura.util.client.ScreenHelper;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.network.chat.TextColor;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.FormattedCharSequence;
import org.jetbrains.annotations.Nullable;
import org.lwjgl.glfw.GLFW;

/**
 * The scroll-bar state lives in scrollOffset, scrolling and listStartIndex, and the IScrollBar
 * getters and setters at the end of the class expose it to the scroll-bar helpers called here.
 */
public final class FoxWikiScreen extends SimpleScreen implements IScrollBar {
    public static final int MENU_ID = 6;
    public static final Component TITLE = Component.translatable("quamerex_wiki.menu.skill_intro");

    private static final ResourceLocation BACKGROUND = ResourceLocation.fromNamespaceAndPath("quamerex_wiki", "textures/gui/wiki.png");
    private static final ResourceLocation ABILITY_BAR = ResourceLocation.fromNamespaceAndPath("tensura", "textures/gui/ability_button.png");
    private static final Component PLACEHOLDER = Component.translatable("quamerex_wiki.placeholder");

    /**
     * Added to guiTop and guiCenterY in init after the superclass has placed the screen, so
     * everything drawn relative to guiTop moves down by this amount.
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
    private static final int SKILL_LIST_X = 6;
    private static final int SKILL_LIST_Y = 66;
    private static final int SKILL_LIST_HOVER_X = 5;
    private static final int SKILL_LIST_HOVER_Y = 65;
    private static final int SKILL_LIST_HOVER_WIDTH = 104;
    private static final int SKILL_LIST_HOVER_HEIGHT = 93;
    /**
     * The gap and padding keep the 8-pixel unread marker beside the name and inside the 89-pixel
     * row (see renderSkillList).
     */
    private static final int SKILL_MARKER_TEXT_GAP = 1;
    private static final int SKILL_MARKER_RIGHT_PADDING = 5;
    /**
     * Used both to scale the drawn glyphs and to widen the wrap width: 102 / 0.8 = 127.5, rounded
     * to 128 unscaled pixels.
     */
    private static final float DESCRIPTION_TEXT_SCALE = 0.8F;

    /**
     * learnedSkills holds the openable skills of the current player; filteredSkills is the
     * searched and sorted subset that rows and the scroll bar index into.
     */
    private final List<ManasSkillInstance> learnedSkills = new ArrayList<>();
    private final List<ManasSkillInstance> filteredSkills = new ArrayList<>();

    /**
     * When non-null, this takes priority over externalSkillId in getDisplayedSkillId and
     * getDisplayedSkillTitle.
     */
    private ManasSkillInstance selectedSkill;
    private EditBox searchField;
    /**
     * Kept across widget rebuilds because init recreates searchField and writes this value back
     * into it.
     */
    private String nameFilter = "";

    private float scrollOffset;
    private boolean scrolling;
    private int listStartIndex;
    /**
     * Index of the first description line drawn; renderWikiText clamps it to the current line
     * count on every frame.
     */
    private int textStartIndex;

    private final ResourceLocation initialSkillId;
    @Nullable
    private final MutableComponent initialSkillName;
    @Nullable
    private ResourceLocation externalSkillId;
    @Nullable
    private MutableComponent externalSkillName;

    private static final ResourceLocation EVOLUTION_BUTTON = ResourceLocation.fromNamespaceAndPath("quamerex_wiki", "textures/gui/skill_evolution_button.png");
    private static final ResourceLocation EVOLUTION_BACKGROUND = ResourceLocation.fromNamespaceAndPath("quamerex_wiki", "textures/gui/skill_evolution_panel.png");

    private final FoxSkillEvolutionPanel evolutionPanel = new FoxSkillEvolutionPanel();
    private boolean evolutionOpen;
    /**
     * Guards selectInitialSkill so that later init calls (rebuildEvolutionLayout goes through
     * rebuildWidgets) don't reset the user's selection.
     */
    private boolean initialized;
    /**
     * Height of the evolution panel, recomputed from the window height on each init.
     */
    private int evolutionHeight;

    public FoxWikiScreen() {
        // Opens with no skill displayed until the user clicks a row.
        this(null, null);
    }

    public FoxWikiScreen(@Nullable ManasSkill initialSkill) {
        // When initialSkill is null, the static getSkillName also returns null, so both values
        // passed on are null.
        this(initialSkill == null ? null : initialSkill.getRegistryName(),
                getSkillName(initialSkill));
    }

    private FoxWikiScreen(@Nullable ResourceLocation initialSkillId, @Nullable MutableComponent initialSkillName) {
        super(TITLE, 256, 167);
        this.shouldFade = false;
        this.initialSkillId = initialSkillId;
        this.initialSkillName = initialSkillName == null ? null : initialSkillName.copy();
        this.externalSkillId = initialSkillId;
        this.externalSkillName = this.initialSkillName;
        // Skills without a description open straight onto their evolution routes
        this.evolutionOpen = initialSkillId != null && !FoxWikiData.hasDescription(initialSkillId) && FoxSkillEvolutionData.hasRoutes(initialSkillId);
    }

    @Override
    protected void init() {
        super.init();
        this.guiTop = this.guiTop + GUI_Y_OFFSET;
        this.guiCenterY = this.guiCenterY + GUI_Y_OFFSET;
        FoxSkillEvolutionData.reload();
        this.evolutionPanel.setRoot(null);
        // Tracks the window height within fixed bounds: a height of 240 gives 45, 200 gives 36 and
        // 400 gives 112.
        this.evolutionHeight = Math.clamp(this.height - 195, 36, 112);
        if (this.evolutionOpen) {
            // Shift the screen up so the evolution panel fits below it
            this.guiTop = Math.max(4, (this.height - this.imageHeight - this.evolutionHeight - 4) / 2);
            this.guiCenterY = this.guiTop + this.imageHeight / 2;
        }
        // renderBackground draws the widgets itself through renderWidgets, after the background
        // and tabs and before the skill list.
        this.shouldRenderWidgets = false;
        // Each init starts at the top; rebuildEvolutionLayout saves these three values beforehand
        // and restores them afterwards.
        this.scrollOffset = 0.0F;
        this.listStartIndex = 0;
        this.textStartIndex = 0;

        // Keeps only the menu tabs at x of guiLeft + 200 or more, the right-hand column.
        ScreenHelper.getMenuTabs(4, this.guiLeft, this.guiTop)
                .stream()
                .filter(button -> button.getX() >= this.guiLeft + 200)
                .forEach(this::addRenderableWidget);

        // The original third right tab is disabled before its replacement is added at the same
        // position.
        FoxWikiTabButtons.disableOriginalThirdRightTab(this, this.guiLeft, this.guiTop);
        this.addRenderableWidget(FoxWikiTabButtons.createMainButton(this.guiLeft, this.guiTop));

        if (FoxWikiTabButtons.isTrBeyondLoaded()) {
            FoxWikiTabButtons.disableTrBeyondTab(this, this.guiLeft, this.guiTop);
            this.addRenderableWidget(FoxWikiTabButtons.createTrBeyondButton(this.guiLeft, this.guiTop));
        }

        this.searchField = new EditBox(this.font, this.guiLeft + SEARCH_FIELD_X, this.guiTop + SEARCH_FIELD_Y, 79, 9, Component.empty());
        this.searchField.setBordered(false);
        // Every edit changes the list length, so the scroll position and the first visible row go
        // back to the top before the list is refiltered.
        this.searchField.setResponder(value -> {
            this.nameFilter = value;
            this.setScrollOffset(0.0F);
            this.setListStartIndex(0);
            this.updateFilteredSkills();
        });
        this.addRenderableWidget(this.searchField);
        // Restores the text typed before a rebuild into the newly created field.
        this.searchField.setValue(this.nameFilter == null ? "" : this.nameFilter);

        // Order matters: updateFilteredSkills reads learnedSkills, and selectInitialSkill searches
        // it.
        this.updateLearnedSkills();
        this.updateFilteredSkills();
        if (!this.initialized) {
            this.selectInitialSkill();
            this.initialized = true;
        }
    }

    @Override
    public void renderBackground(GuiGraphics graphics, int mX, int mY, float partialTick) {
        // If the displayed skill no longer has routes after the refresh, the panel closes and the
        // layout is rebuilt before anything is drawn.
        FoxSkillEvolutionData.refreshBlacklist();
        if (this.evolutionOpen && !this.hasEvolution()) {
            this.evolutionOpen = false;
            this.evolutionPanel.setRoot(null);
            this.rebuildEvolutionLayout();
        }
        graphics.blit(BACKGROUND, this.guiLeft, this.guiTop, 0, 0, this.imageWidth, this.imageHeight);
        FoxWikiTopTabs.render(graphics, this, this.guiLeft, this.guiTop, mX, mY);
        graphics.drawString(this.font, TITLE, this.guiLeft + 105, this.guiTop + 10, 0xFFFFFF);
        if (FoxWikiTabButtons.isTrBeyondLoaded()) {
            FoxWikiTabButtons.renderTrBeyondTabBase(graphics, this.guiLeft, this.guiTop, mX, mY);
        }
        super.renderWidgets(graphics, mX, mY, partialTick);
        FoxWikiTabButtons.renderCurrentWikiTab(graphics, this, this.guiLeft, this.guiTop, mX, mY);
        // Rebuilt every frame so that the list, the unread state and the selection follow the
        // player's current skills.
        this.updateLearnedSkills();
        this.updateFilteredSkills();
        this.renderSkillList(graphics, mX, mY);
        this.renderScrollBar(graphics, mX, mY);
        this.renderWikiText(graphics, mX, mY);
        if (this.evolutionOpen && this.hasEvolution()) {
            // The panel is 233 wide and sits 162 below guiTop; its content is inset by 5 on each
            // side, giving 223 by evolutionHeight - 10.
            int panelWidth = 233;
            int panelX = this.guiLeft;
            int panelY = this.guiTop + 162;
            this.renderEvolutionBackground(graphics, panelX, panelY, panelWidth, this.evolutionHeight);
            // Set on every frame so that the panel follows the selection without needing a
            // separate change event.
            this.evolutionPanel.setRoot(this.getDisplayedSkillId());
            this.evolutionPanel.render(graphics, panelX + 5, panelY + 5, panelWidth - 10, this.evolutionHeight - 10, mX, mY);
        }
    }

    @Override
    public boolean mouseClicked(double mX, double mY, int button) {
        // Clicks are tried in priority order: evolution toggle, open panel, top tabs, scroll bar,
        // skill rows and finally the superclass.
        if (button == 0 && this.hasEvolution() && this.overEvolutionButton(mX, mY)) {
            this.evolutionOpen = !this.evolutionOpen;
            this.rebuildEvolutionLayout();
            ScreenHelper.clicked();
            return true;
        }
        if (this.evolutionOpen && this.hasEvolution() && this.evolutionPanel.mouseClicked(mX, mY, button)) {
            return true;
        }
        if (FoxWikiTopTabs.clicked(mX, mY, button, this.guiLeft, this.guiTop, FoxWikiTopTabs.Tab.SKILL)) {
            return true;
        }
        if (this.clickedScrollBar(mX, mY)) {
            return true;
        }

        // A click outside the search box only unfocuses it and isn't consumed, so the same click
        // can still select a row.
        if (!RenderHelper.mouseOver(mX, mY, this.searchField.getX(), this.searchField.getX() + this.searchField.getWidth(), this.searchField.getY(), this.searchField.getY() + this.searchField.getHeight())) {
            this.searchField.setFocused(false);
        }

        int x = this.guiLeft + SKILL_LIST_X;
        int y = this.guiTop + SKILL_LIST_Y;
        // Only the 7 visible rows are hit-tested; for example, with listStartIndex 3 and 20
        // skills, rows 3 to 9 are checked.
        int endIndex = Math.min(this.listStartIndex + this.getScrollBarRenderCount(), this.filteredSkills.size());
        for (int i = this.listStartIndex; i < endIndex; i++) {
            // Each row is 13 pixels high and 89 wide, the same layout renderSkillList uses.
            int rowY = y + (i - this.listStartIndex) * 13;
            if (RenderHelper.mouseOver(mX, mY, x, x + 89, rowY, rowY + 13)) {
                this.selectedSkill = this.filteredSkills.get(i);
                // Choosing a row drops the external skill so that the list selection alone decides
                // what is shown.
                this.externalSkillId = null;
                this.externalSkillName = null;
                this.textStartIndex = 0;
                FoxWikiUnreadState.markViewed(this.selectedSkill.getSkillId());
                ScreenHelper.clicked();
                // Same rule as the constructor: close the panel if the new skill has no routes,
                // and open it if the skill has routes but no description.
                if (this.evolutionOpen && !this.hasEvolution()) {
                    this.evolutionOpen = false;
                    this.rebuildEvolutionLayout();
                } else if (!this.evolutionOpen && !FoxWikiData.hasDescription(this.selectedSkill.getSkillId()) && this.hasEvolution()) {
                    this.evolutionOpen = true;
                    this.rebuildEvolutionLayout();
                }
                return true;
            }
        }

        return super.mouseClicked(mX, mY, button);
    }

    @Override
    public boolean mouseDragged(double mX, double mY, int button, double dragX, double dragY) {
        if (this.evolutionOpen && this.hasEvolution() && this.evolutionPanel.mouseDragged(mX, mY, button, dragX, dragY)) {
            return true;
        }
        return this.draggedScrollBar(mY) || super.mouseDragged(mX, mY, button, dragX, dragY);
    }

    @Override
    public boolean mouseReleased(double mX, double mY, int button) {
        // Forwarded even while the panel is closed, so a drag that started in it still ends;
        // scroll-bar dragging stops on any release.
        boolean handled = this.evolutionPanel.mouseReleased(mX, mY, button);
        this.setScrolling(false);
        // super.mouseReleased is called first, so it runs whether or not the panel handled the
        // release.
        return super.mouseReleased(mX, mY, button) || handled;
    }

    @Override
    public boolean mouseScrolled(double mX, double mY, double deltaX, double deltaY) {
        if (this.evolutionOpen && this.hasEvolution() && this.evolutionPanel.mouseScrolled(mX, mY, deltaY)) {
            return true;
        }

        if (RenderHelper.mouseOver(mX, mY, this.guiLeft + WIKI_DESCRIPTION_X, this.guiLeft + WIKI_DESCRIPTION_X + WIKI_DESCRIPTION_WIDTH, this.guiTop + WIKI_DESCRIPTION_Y, this.guiTop + WIKI_DESCRIPTION_Y + WIKI_DESCRIPTION_HEIGHT)) {
            // Scrolling up (positive deltaY) moves toward the first line and scrolling down moves
            // further in; the cast truncates, so a delta of 0.5 doesn't move. Only the lower bound
            // is applied here, and renderWikiText clamps the upper bound.
            this.textStartIndex = Math.max(this.textStartIndex + (int) -deltaY, 0);
            return true;
        }

        if (RenderHelper.mouseOver(mX, mY, this.guiLeft + SKILL_LIST_HOVER_X, this.guiLeft + SKILL_LIST_HOVER_X + SKILL_LIST_HOVER_WIDTH, this.guiTop + SKILL_LIST_HOVER_Y, this.guiTop + SKILL_LIST_HOVER_Y + SKILL_LIST_HOVER_HEIGHT)) {
            // Outside the description, scrolling over the list area moves the list through the
            // scroll-bar logic.
            this.scrolledScrollBar(deltaY);
            return true;
        }

        return super.mouseScrolled(mX, mY, deltaX, deltaY);
    }

    @Override
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        // Escape closes the evolution panel first, and the screen stays open.
        if (keyCode == GLFW.GLFW_KEY_ESCAPE && this.evolutionOpen) {
            this.evolutionOpen = false;
            this.rebuildEvolutionLayout();
            return true;
        }
        // The search field gets keys first, for editing and cursor movement.
        if (this.searchField.keyPressed(keyCode, scanCode, modifiers)) {
            return true;
        }
        // While typing, keys the field didn't use are consumed so they never reach the screen's
        // own handling; Escape still passes on, so it can close the screen.
        if (this.searchField.isFocused() && this.searchField.isVisible() && keyCode != GLFW.GLFW_KEY_ESCAPE) {
            return true;
        }
        return super.keyPressed(keyCode, scanCode, modifiers);
    }

    private void renderSkillList(GuiGraphics graphics, int mX, int mY) {
        int x = this.guiLeft + SKILL_LIST_X;
        int y = this.guiTop + SKILL_LIST_Y;
        int endIndex = Math.min(this.listStartIndex + this.getScrollBarRenderCount(), this.filteredSkills.size());

        for (int i = this.listStartIndex; i < endIndex; i++) {
            int rowY = y + (i - this.listStartIndex) * 13;
            ManasSkillInstance instance = this.filteredSkills.get(i);
            MutableComponent name = getSkillName(instance);
            TextColor color = name.getStyle().getColor();
            int textColor = color == null ? 0xFFFFFF : color.getValue();
            boolean hovered = RenderHelper.mouseOver(mX, mY, x, x + 89, rowY, rowY + 13);
            boolean selected = this.selectedSkill != null && this.selectedSkill.getSkillId().equals(instance.getSkillId());
            boolean unread = FoxWikiUnreadState.isUnread(instance.getSkillId());
            // The bar texture is 89x26 and holds two 13-pixel states: the lower one for hovered or
            // selected rows, the upper one otherwise.
            graphics.blit(ABILITY_BAR, x, rowY, 0.0F, hovered || selected ? 13.0F : 0.0F, 89, 13, 89, 26);
            if (unread) {
                // Place the unread marker right after the name, but never past the row's right edge
                int textX = x + 3;
                // With a name 40 pixels wide, the marker sits at x + 44 and the text gets 40; with
                // a name 100 wide, the marker is capped at x + 76 (89 - 8 - 5) and the text
                // scrolls within 72.
                int markerX = Math.min(textX + this.font.width(name) + SKILL_MARKER_TEXT_GAP,
                        x + 89 - 8 - SKILL_MARKER_RIGHT_PADDING);
                int textWidth = Math.max(1, markerX - textX - SKILL_MARKER_TEXT_GAP);
                RenderHelper.drawScrollingText(graphics, this.font, name, textX, rowY + 3, textWidth, textColor);
                FoxWikiMarker.render(graphics, markerX, rowY + 2, 8);
            } else {
                // Without a marker, the text gets 83 of the row's 89 pixels.
                RenderHelper.drawScrollingText(graphics, this.font, name, x + 3, rowY + 3, 83, textColor);
            }
            if (hovered) {
                // The full name is shown as a tooltip because the row text can be clipped.
                this.setTooltipForNextRenderPass(name);
            }
        }
    }

    private void renderWikiText(GuiGraphics graphics, int mX, int mY) {
        ResourceLocation skillId = this.getDisplayedSkillId();
        MutableComponent fallbackTitle = this.getDisplayedSkillTitle();
        // Nothing is drawn when neither a selection nor an external skill is displayed.
        if (skillId == null || fallbackTitle == null) {
            return;
        }

        MutableComponent title = FoxWikiData.getName(skillId)
                .map(name -> Component.literal(name).withStyle(fallbackTitle.getStyle()))
                .orElse(fallbackTitle);
        TextColor color = fallbackTitle.getStyle().getColor();
        int titleColor = color == null ? 0xFFFFFF : color.getValue();
        // Centers one text line vertically in the 15-pixel title box: with a line height of 9, the
        // offset is (15 - 9) / 2 = 3.
        int titleY = this.guiTop + WIKI_TITLE_Y + (WIKI_TITLE_HEIGHT - this.font.lineHeight) / 2;
        // With routes, the title narrows to 84 pixels (ending at 205) to leave room for the 14x15
        // toggle button at 209.
        if (this.hasEvolution()) {
            RenderHelper.drawScrollingText(graphics, this.font, title, this.guiLeft + WIKI_TITLE_X, titleY, 84, titleColor);
            // The 16x32 texture holds two 16-pixel states, scaled into 14x15; the lower one shows
            // while hovered or while the panel is open.
            graphics.blit(EVOLUTION_BUTTON, this.guiLeft + 209, this.guiTop + WIKI_TITLE_Y, 14, 15,
                    0.0F, this.overEvolutionButton(mX, mY) || this.evolutionOpen ? 16.0F : 0.0F, 16, 16, 16, 32);
            if (this.overEvolutionButton(mX, mY)) {
                graphics.renderTooltip(this.font, Component.translatable("quamerex_wiki.evolution.toggle"), mX, mY);
            }
        } else {
            RenderHelper.drawCenteredText(graphics, this.font, title, this.guiLeft + WIKI_TITLE_X, titleY, WIKI_TITLE_WIDTH, titleColor);
        }

        // Skills without a wiki description show the translated placeholder.
        String description = FoxWikiData.getDescription(skillId).orElse(PLACEHOLDER.getString());
        List<DescriptionLine> sequences = this.splitDescription(description);
        // With 12 lines, the index stays between 0 and 11; an empty description pins it to 0.
        this.textStartIndex = Math.clamp(this.textStartIndex, 0, Math.max(0, sequences.size() - 1));
        this.renderDescriptionLines(graphics, sequences, this.textStartIndex);
    }

    /**
     * Splits the description into drawn lines. Blank source lines become blank rows only after the
     * first content line, and each mode header after the first gets a blank row before it unless
     * one is already there. For example, "Active: Fire" followed by "Passive: Heal" becomes
     * "[Active]Fire", a blank row and "[Passive]Heal".
     */
    private List<DescriptionLine> splitDescription(String text) {
        List<DescriptionLine> lines = new ArrayList<>();
        boolean hasContentLine = false;
        boolean hasModeHeader = false;
        boolean lastRenderedLineBlank = false;
        // Lines are drawn scaled down, so wrap at the unscaled width
        int splitWidth = Math.max(1, Math.round(WIKI_DESCRIPTION_WIDTH / DESCRIPTION_TEXT_SCALE));
        // \R matches any line break, and the -1 limit keeps trailing empty pieces, which add
        // trailing blank rows once content exists.
        for (String rawLine : normalizeDescriptionText(text).split("\\R", -1)) {
            String line = rawLine.trim();
            if (line.isBlank()) {
                if (hasContentLine && !lines.isEmpty()) {
                    lines.add(new DescriptionLine(Component.empty().getVisualOrderText()));
                    lastRenderedLineBlank = true;
                }
                continue;
            }

            boolean modeHeader = isModeHeader(line);
            // Separate consecutive mode sections with a blank line
            if (modeHeader && hasModeHeader && !lastRenderedLineBlank) {
                lines.add(new DescriptionLine(Component.empty().getVisualOrderText()));
                lastRenderedLineBlank = true;
            }

            String displayLine = formatModeLine(line);
            for (FormattedCharSequence sequence : this.font.split(Component.literal(displayLine), splitWidth)) {
                lines.add(new DescriptionLine(sequence));
            }
            if (modeHeader) {
                hasModeHeader = true;
            }
            hasContentLine = true;
            lastRenderedLineBlank = false;
        }
        return lines;
    }

    // Turns escaped line breaks into real ones, including a stray "n" left before a bracketed mode label
    private static String normalizeDescriptionText(String text) {
        // The two-character sequence is replaced first; otherwise a literal backslash-r
        // backslash-n would become two breaks instead of one.
        String normalized = text
                .replace("\\r\\n", "\n")
                .replace("\\n", "\n")
                .replace("\\r", "\n");
        // Only an "n" at the start, after a break or after one of the listed punctuation marks,
        // and directly before one of the fixed bracketed labels, is turned into a break.
        return normalized.replaceAll("(^|[\\n。！？；:：])n(?=\\[(?:主动|被动|模式|战斗姿态|相位|潜行|长按|精通)[^\\]]*\\])", "$1\n");
    }

    /**
     * Lines that open with a bracketed label are always headers, and lines starting with "-" never
     * are; otherwise the text before the first colon must be a known heading. A colon at index 0
     * gives an empty heading, so such a line is rejected.
     */
    private static boolean isModeHeader(String line) {
        if (hasBracketedLabel(line)) {
            return true;
        }
        if (line.startsWith("-")) {
            return false;
        }
        int separator = findModeSeparator(line);
        if (separator <= 0) {
            return false;
        }
        String heading = line.substring(0, separator).trim();
        return isModeHeading(heading);
    }

    // Rewrites "heading: body" lines as "[heading]body"
    private static String formatModeLine(String line) {
        // Bracketed lines are already in the target form, and "-" lines are list items, so both
        // pass through unchanged.
        if (hasBracketedLabel(line) || line.startsWith("-")) {
            return line;
        }
        int separator = findModeSeparator(line);
        if (separator <= 0) {
            return line;
        }
        String heading = line.substring(0, separator).trim();
        if (!isModeHeading(heading)) {
            return line;
        }
        String normalizedHeading = normalizeModeHeading(heading);
        String prefix = "[" + normalizedHeading + "]";
        String body = line.substring(separator + 1).stripLeading();
        // Stops the label being doubled when the body repeats it: "Passive: [Passive] Regenerates"
        // becomes "[Passive]Regenerates".
        if (body.startsWith(prefix)) {
            body = body.substring(prefix.length()).stripLeading();
        }
        body = normalizeModeBody(body, normalizedHeading);
        return prefix + body;
    }

    /**
     * The first group of labels must equal the part before the first "-" exactly, while the
     * English ones are case-insensitive prefixes of the whole heading, so "Active-Burst" and
     * "Notes" both match.
     */
    private static boolean isModeHeading(String heading) {
        String baseHeading = heading.split("-", 2)[0].trim();
        String lowerHeading = heading.toLowerCase(Locale.ROOT);
        return baseHeading.equals("主动")
                || baseHeading.equals("被动")
                || baseHeading.equals("精通后主动")
                || baseHeading.equals("精通后被动")
                || baseHeading.equals("用法")
                || baseHeading.equals("反技能")
                || baseHeading.equals("技艺")
                || baseHeading.equals("魔法")
                || baseHeading.equals("备注")
                || baseHeading.equals("模式")
                || lowerHeading.startsWith("active")
                || lowerHeading.startsWith("passive")
                || lowerHeading.startsWith("usage")
                || lowerHeading.startsWith("note")
                || lowerHeading.startsWith("skills gained");
    }

    private static boolean hasBracketedLabel(String line) {
        // The closing bracket must come after index 1, so the label can't be empty: "[]x" is
        // rejected and "[a]x" accepted. The ASCII square brackets and the full-width lenticular
        // pair both count.
        return line.startsWith("[") && line.indexOf(']') > 1
                || line.startsWith("【") && line.indexOf('】') > 1;
    }

    /**
     * Returns the earlier of the ASCII and full-width colons, or -1 when there is neither; in
     * "a：b:c" it returns 1.
     */
    private static int findModeSeparator(String line) {
        int asciiColon = line.indexOf(':');
        int fullWidthColon = line.indexOf('：');
        if (asciiColon < 0) {
            return fullWidthColon;
        }
        return fullWidthColon < 0 ? asciiColon : Math.min(asciiColon, fullWidthColon);
    }

    /**
     * Joins the trimmed parts with "-", dropping blank parts and later repeats of the first part,
     * so "Active - - Active - Burst" becomes "Active-Burst".
     */
    private static String normalizeModeHeading(String heading) {
        String[] parts = heading.split("-");
        List<String> normalizedParts = new ArrayList<>();
        for (String rawPart : parts) {
            String part = rawPart.trim();
            if (part.isBlank()) {
                continue;
            }
            if (!normalizedParts.isEmpty()) {
                String firstPart = normalizedParts.get(0);
                if (part.equals(firstPart)) {
                    continue;
                }
                part = removeRepeatedModeSuffix(part, firstPart);
                if (part.isBlank()) {
                    continue;
                }
            }
            normalizedParts.add(part);
        }
        return String.join("-", normalizedParts);
    }

    private static String removeRepeatedModeSuffix(String part, String mode) {
        // Because && binds tighter than ||, the part is kept unchanged when the mode is neither of
        // the two labels, when the part doesn't end with it, or when nothing else would remain.
        if (!mode.equals("主动") && !mode.equals("被动") || !part.endsWith(mode) || part.length() <= mode.length()) {
            return part;
        }
        return part.substring(0, part.length() - mode.length());
    }

    private static String normalizeModeBody(String body, String normalizedHeading) {
        String normalizedBody = body.stripLeading();
        // At most one of these fixed prefixes is removed, the first that matches, because of the
        // break below.
        String[] redundantPrefixes = {
                "按下型主动：",
                "长按型主动：",
                "开关型主动：",
                "开关型被动：",
                "槽位被动：",
                "常驻被动：",
                "被动槽位效果："
        };
        for (String prefix : redundantPrefixes) {
            if (normalizedBody.startsWith(prefix)) {
                normalizedBody = normalizedBody.substring(prefix.length()).stripLeading();
                break;
            }
        }

        // Drop a repeated mode name when the heading already ends with it
        String[] headingParts = normalizedHeading.split("-");
        // For a heading such as "Active-Mode-Burst", a body "Burst: deals damage" becomes "deals
        // damage"; the mode name must be followed by a full-width full stop or either colon.
        if (headingParts.length >= 3) {
            String modeName = headingParts[headingParts.length - 1];
            if (normalizedBody.startsWith(modeName + "。") || normalizedBody.startsWith(modeName + "：") || normalizedBody.startsWith(modeName + ":")) {
                normalizedBody = normalizedBody.substring(modeName.length() + 1).stripLeading();
            }
        }
        return normalizedBody;
    }

    private void renderDescriptionLines(GuiGraphics graphics, List<DescriptionLine> lines, int start) {
        int x = this.guiLeft + WIKI_DESCRIPTION_X;
        int y = this.guiTop + WIKI_DESCRIPTION_Y;
        int bottom = y + WIKI_DESCRIPTION_HEIGHT;
        // The scissor clips the last, partly visible line; the loop stops once a line would start
        // at or below the bottom.
        graphics.enableScissor(x, y, x + WIKI_DESCRIPTION_WIDTH, bottom);
        for (int i = start; i < lines.size() && y < bottom; i++) {
            DescriptionLine line = lines.get(i);
            // 9 * 0.8 = 7.2 rounds to 7, so lines start at 0, 7, … 91, at most 14 lines in the
            // 95-pixel box.
            int lineHeight = Math.max(1, Math.round(this.font.lineHeight * DESCRIPTION_TEXT_SCALE));
            graphics.pose().pushPose();
            // Translating before scaling keeps the line's origin at its unscaled position and
            // shrinks only the glyphs.
            graphics.pose().translate(x, y, 0.0F);
            graphics.pose().scale(DESCRIPTION_TEXT_SCALE, DESCRIPTION_TEXT_SCALE, 1.0F);
            graphics.drawString(this.font, line.text(), 0, 0, 0xFFFFFF, false);
            graphics.pose().popPose();
            y += lineHeight;
        }
        graphics.disableScissor();
    }

    private void updateLearnedSkills() {
        this.learnedSkills.clear();
        // Without a player, the list is empty and the selection is cleared.
        if (this.player == null) {
            this.selectedSkill = null;
            return;
        }

        this.learnedSkills.addAll(SkillAPI.getSkillsFrom(this.player).getLearnedSkills());
        // Drops instances with no skill or display name and skills the wiki cannot open, so every
        // listed entry has a page.
        this.learnedSkills.removeIf(instance -> instance.getSkill() == null || instance.getDisplayName() == null || !FoxWikiData.canOpen(instance.getSkillId()));
        FoxWikiUnreadState.observeLearnedWikiSkills(this.player);
        // The selection is found again by id in the fresh list; if the skill is gone it becomes
        // null, and the display falls back to externalSkillId.
        if (this.selectedSkill != null) {
            this.selectedSkill = this.learnedSkills.stream()
                    .filter(instance -> instance.getSkillId().equals(this.selectedSkill.getSkillId()))
                    .findFirst()
                    .orElse(null);
        }
    }

    private void selectInitialSkill() {
        // A learned initial skill becomes the selection; an unlearned but openable one stays
        // displayed through externalSkillId. Either way it is marked as viewed.
        if (this.initialSkillId != null && FoxWikiData.canOpen(this.initialSkillId)) {
            this.selectedSkill = this.learnedSkills.stream()
                    .filter(instance -> this.initialSkillId.equals(instance.getSkillId()))
                    .findFirst()
                    .orElse(null);
            if (this.selectedSkill != null) {
                FoxWikiUnreadState.markViewed(this.selectedSkill.getSkillId());
            } else {
                FoxWikiUnreadState.markViewed(this.initialSkillId);
            }
        } else {
            // An initial skill the wiki cannot open is discarded, so nothing is displayed.
            this.externalSkillId = null;
            this.externalSkillName = null;
        }
    }

    private void updateFilteredSkills() {
        this.filteredSkills.clear();
        // Matching is trimmed and case-insensitive, and an empty filter keeps every learned skill.
        String filter = this.nameFilter == null ? "" : this.nameFilter.trim().toLowerCase(Locale.ROOT);
        this.filteredSkills.addAll(this.learnedSkills.stream()
                .filter(instance -> filter.isEmpty() || matchesFilter(instance, filter))
                .sorted(Comparator.comparing(instance -> getSkillName(instance).getString()))
                .toList());
        this.scrolledScrollBar(0.0);
    }

    private boolean matchesFilter(ManasSkillInstance instance, String filter) {
        // Any of the shown name, the raw display name or the id string can match; for example,
        // "fire" matches an id such as "mod:fire_breath".
        return getSkillName(instance).getString().toLowerCase(Locale.ROOT).contains(filter)
                || instance.getDisplayName().getString().toLowerCase(Locale.ROOT).contains(filter)
                || instance.getSkillId() != null && instance.getSkillId().toString().toLowerCase(Locale.ROOT).contains(filter);
    }

    private MutableComponent getSkillName(ManasSkillInstance instance) {
        ManasSkill skill = instance.getSkill();
        // Prefers the colored name, then a copy of the display name, then the id as text, always
        // passed through withWikiName.
        if (skill instanceof TensuraSkill tensuraSkill && tensuraSkill.getColoredName() != null) {
            return withWikiName(instance.getSkillId(), tensuraSkill.getColoredName());
        }

        MutableComponent name = instance.getDisplayName();
        return withWikiName(instance.getSkillId(), name == null ? Component.literal(instance.getSkillId().toString()) : name.copy());
    }

    @Nullable
    private static MutableComponent getSkillName(ManasSkill skill) {
        if (skill == null) {
            return null;
        }
        if (skill instanceof TensuraSkill tensuraSkill && tensuraSkill.getColoredName() != null) {
            return withWikiName(skill.getRegistryName(), tensuraSkill.getColoredName());
        }

        MutableComponent name = skill.getName();
        ResourceLocation id = skill.getRegistryName();
        return withWikiName(id, name == null ? Component.literal(id == null ? "" : id.toString()) : name.copy());
    }

    // Prefers the wiki's own name for the skill, keeping the fallback's style
    private static MutableComponent withWikiName(@Nullable ResourceLocation id, MutableComponent fallback) {
        // A blank wiki name is ignored, so the fallback text is kept.
        return FoxWikiData.getName(id)
                .filter(name -> !name.isBlank())
                .map(name -> Component.literal(name).withStyle(fallback.getStyle()))
                .orElse(fallback);
    }

    @Nullable
    private ResourceLocation getDisplayedSkillId() {
        // The list selection wins; otherwise the external skill, which may be null.
        return this.selectedSkill != null ? this.selectedSkill.getSkillId() : this.externalSkillId;
    }

    private boolean hasEvolution() {
        return FoxSkillEvolutionData.hasRoutes(this.getDisplayedSkillId());
    }

    // Draws the panel texture as a nine-slice with 4px borders
    private void renderEvolutionBackground(GuiGraphics graphics, int x, int y, int width, int height) {
        // The source is 143x112 with 4-pixel corners; at the panel width of 233, the middle column
        // stretches 135 source pixels across 225.
        int[] sourceX = {0, 4, 139, 143};
        int[] sourceY = {0, 4, 108, 112};
        int[] targetX = {x, x + 4, x + width - 4, x + width};
        int[] targetY = {y, y + 4, y + height - 4, y + height};
        for (int row = 0; row < 3; row++) {
            for (int column = 0; column < 3; column++) {
                graphics.blit(EVOLUTION_BACKGROUND,
                        targetX[column], targetY[row], targetX[column + 1] - targetX[column], targetY[row + 1] - targetY[row],
                        sourceX[column], sourceY[row], sourceX[column + 1] - sourceX[column], sourceY[row + 1] - sourceY[row],
                        143, 112);
            }
        }
    }

    private boolean overEvolutionButton(double x, double y) {
        // The same 14x15 area the toggle button is drawn into, right of the narrowed title.
        return x >= this.guiLeft + 209
                && x < this.guiLeft + 223
                && y >= this.guiTop + WIKI_TITLE_Y
                && y < this.guiTop + WIKI_TITLE_Y + WIKI_TITLE_HEIGHT;
    }

    // Rebuilds the widgets for the new layout while keeping the scroll positions
    private void rebuildEvolutionLayout() {
        int previousList = this.listStartIndex;
        int previousText = this.textStartIndex;
        float previousScroll = this.scrollOffset;
        // rebuildWidgets runs init again, which resets all three values and recomputes guiTop for
        // the current evolutionOpen state.
        this.rebuildWidgets();
        this.listStartIndex = previousList;
        this.textStartIndex = previousText;
        this.scrollOffset = previousScroll;
    }

    @Nullable
    private MutableComponent getDisplayedSkillTitle() {
        // Same priority as getDisplayedSkillId; an external skill without a name shows its id as
        // text.
        if (this.selectedSkill != null) {
            return getSkillName(this.selectedSkill);
        }
        if (this.externalSkillName != null) {
            return this.externalSkillName.copy();
        }
        return this.externalSkillId == null ? null : Component.literal(this.externalSkillId.toString());
    }

    @Override
    public int getScrollBarX() {
        // The bar sits 98 pixels right of guiLeft, on the list's right edge.
        return this.guiLeft + 98;
    }

    @Override
    public int getScrollBarY() {
        return this.guiTop + SKILL_LIST_Y;
    }

    @Override
    public int getScrollBarTotalSpace() {
        // Equals the 7 visible rows times 13 pixels, so the bar track spans the list exactly.
        return 91;
    }

    @Override
    public int getScrollBarListSize() {
        return this.filteredSkills.size();
    }

    @Override
    public int getScrollBarRenderCount() {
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

    /**
     * Holds one wrapped line, or an empty sequence for a blank spacer row.
     */
    private record DescriptionLine(FormattedCharSequence text) {
    }
}
