/*
 * Builds and draws an interactive graph of skill evolution routes around one root skill, inside a
 * rectangle of a Minecraft screen. setRoot first gathers skills reachable by outgoing routes from
 * the root, then skills with routes into any gathered skill, all read from FoxSkillEvolutionData.
 * It then groups the edges into numbered recipes per target, layers nodes by longest path and
 * assigns column and row positions. render fits or keeps the pan and zoom, then draws elbow
 * connectors, node frames, ownership and hover highlights and a paged tooltip. The mouse handlers
 * change the shared pan, scale, drag and tooltip-page fields, and they test against the rectangle
 * that the last render call recorded.
 */
package com.quamerex.wiki.client;

import io.github.manasmods.manascore.skill.api.ManasSkill;
import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.manascore.skill.api.SkillAPI;
import io.github.manasmods.tensura.ability.TensuraSkill;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.TreeMap;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.FormattedCharSequence;

public final class FoxSkillEvolutionPanel {
    /**
     * Frame texture drawn as nine slices by drawNodeFrame, which treats the image as (NODE_W - 33)
     * by (NODE_H - 18), that is 63 by 12 pixels.
     */
    private static final ResourceLocation NODE_TEXTURE = ResourceLocation.fromNamespaceAndPath(
            "quamerex_wiki",
            "textures/gui/skill_evolution_node.png"
    );
    private static final int NODE_W = 96;
    private static final int NODE_H = 30;
    /**
     * Column pitch; COLUMN - NODE_W leaves a 36 unit gap between columns where the connector
     * elbows run.
     */
    private static final int COLUMN = 132;
    /**
     * Row pitch; with NODE_H of 30 it leaves 18 units between stacked nodes, where requirement
     * labels are drawn.
     */
    private static final int ROW = 48;
    /**
     * One Node per skill id, in discovery order with the root first; iteration order decides which
     * node assignGraphDepths starts from.
     */
    private final Map<ResourceLocation, Node> nodes = new LinkedHashMap<>();
    /**
     * Real routes after duplicates are dropped; indexRecipes and assignGraphDepths read this list,
     * and it never holds reference copies.
     */
    private final List<Edge> edges = new ArrayList<>();
    /**
     * Nodes actually drawn and hit-tested: the real nodes that keep at least one edge, plus any
     * reference copies made by buildView.
     */
    private final List<Node> viewNodes = new ArrayList<>();
    private final List<Edge> viewEdges = new ArrayList<>();
    /**
     * Drawn edges grouped by their drawn endpoints, so several routes between the same two boxes
     * share one connector; the first edge of each list gives the geometry.
     */
    private final Map<Connection, List<Edge>> viewLinks = new LinkedHashMap<>();
    /**
     * Recipes by target skill id, then by recipe id, in the order the edges were met.
     */
    private final Map<ResourceLocation, Map<String, Recipe>> recipes = new LinkedHashMap<>();
    private ResourceLocation root;
    /**
     * Screen rectangle from the last render call; inside, hovered and clampPan all depend on it,
     * so before the first render inside is always false.
     */
    private int x;
    private int y;
    private int width;
    private int height;
    /**
     * Layout size in unscaled content units, computed by buildView and used for fitting and pan
     * clamping.
     */
    private int contentWidth;
    private int contentHeight;
    /**
     * Pan in content units, applied after scaling, so a screen point is x + scale * (contentX +
     * panX).
     */
    private double panX;
    private double panY;
    private float scale = 1f;
    private boolean dragging;
    /**
     * Set when the graph or panel size changes so the next render recomputes scale and pan.
     */
    private boolean fitPending;
    /**
     * Data revision the current graph was built from; together with root it tells setRoot whether
     * a rebuild is needed.
     */
    private long dataRevision = Long.MIN_VALUE;
    /**
     * Skill whose tooltip was last shown; the page resets when this changes, and mouseScrolled
     * pages only while this skill is hovered.
     */
    private ResourceLocation tooltipSkill;
    private int tooltipPage;
    private int tooltipPages = 1;

    /**
     * Rebuilds the whole graph when either the root id or the data revision differs from the last
     * build, otherwise returns at once. The old graph is cleared before the availability check, so
     * an unavailable id leaves nodes empty and render draws nothing.
     */
    public void setRoot(ResourceLocation id) {
        long currentRevision = FoxSkillEvolutionData.revision();
        if (
                Objects.equals(root, id)
                        && dataRevision == currentRevision
        ) {
            return;
        }
        dataRevision = currentRevision;
        root = id;
        nodes.clear();
        edges.clear();
        viewNodes.clear();
        viewEdges.clear();
        viewLinks.clear();
        recipes.clear();
        tooltipSkill = null;
        tooltipPage = 0;
        tooltipPages = 1;
        dragging = false;
        fitPending = true;
        if (!FoxSkillEvolutionData.isAvailable(id)) {
            return;
        }
        // The root starts at depth 0; every depth set here is only a first estimate that
        // assignGraphDepths replaces when the edges form no cycle.
        Node first = new Node(
                id,
                0
        );
        nodes.put(
                id,
                first
        );
        // The queue doubles as the visited list: it is walked by index while it grows, so the pass
        // is a breadth-first search and each id is queued once because nodes is checked first.
        List<Node> queue = new ArrayList<>();
        queue.add(first);
        for (int i = 0; i < queue.size(); i++) {
            Node source = queue.get(i);
            for (FoxSkillEvolutionData.Route route : FoxSkillEvolutionData.outgoing(source.id)) {
                ResourceLocation targetId = route.target();
                // Null targets and routes back to the same skill are skipped, so no node ever gets
                // a self-loop connector.
                if (targetId == null || targetId.equals(source.id)) {
                    continue;
                }
                // Reusing the existing Node keeps one object per id, which matters because Edge
                // and Connection compare nodes by identity.
                Node target = nodes.get(targetId);
                if (target == null) {
                    target = new Node(
                            targetId,
                            source.depth + 1
                    );
                    nodes.put(
                            targetId,
                            target
                    );
                    queue.add(target);
                }
                String description = route.description() == null ? "" : route.description();
                Edge edge = new Edge(
                        source,
                        target,
                        description,
                        route.inputGroup(),
                        route.recipeId()
                );
                // Edge is a record, so contains compares both nodes by identity and the three
                // strings; a second route with the same endpoints, description, group and recipe
                // id is dropped.
                if (!edges.contains(
                        edge
                )) edges.add(edge);
            }
        }
        // Walks the same queue again from the start, including nodes this pass appends, so
        // ancestors of ancestors are gathered too; newly found sources start at depth 0 and only
        // their incoming routes are read, never their outgoing ones.
        for (int i = 0; i < queue.size(); i++) {
            Node target = queue.get(i);
            for (FoxSkillEvolutionData.Route route : FoxSkillEvolutionData.incoming(target.id)) {
                Node source = nodes.get(route.source());
                if (source == null) {
                    source = new Node(
                            route.source(),
                            0
                    );
                    nodes.put(
                            source.id,
                            source
                    );
                    queue.add(source);
                }
                String description = route.description() == null ? "" : route.description();
                Edge edge = new Edge(
                        source,
                        target,
                        description,
                        route.inputGroup(),
                        route.recipeId()
                );
                if (!edges.contains(
                        edge
                )) edges.add(edge);
            }
        }
        // Order matters: recipes need the finished edge list, and buildView needs the final depths
        // to place columns and decide which edges need reference copies.
        indexRecipes();
        assignGraphDepths();
        buildView();
    }

    /**
     * Groups edges by target and recipe id, then splits each recipe into requirements. Edges with
     * a blank input group are each their own requirement, keyed by source skill, while edges that
     * share a group merge into one requirement whose members are interchangeable. Example: recipe
     * r for T with A (no group), B and C (group g) gives requirements [[A], [B, C]] and
     * alternatives {g}, which the tooltip shows as A + (B or C).
     */
    private void indexRecipes() {
        Map<ResourceLocation, Map<String, List<Edge>>> grouped = new LinkedHashMap<>();
        for (Edge edge : edges) {
            grouped.computeIfAbsent(
                            edge.target.id,
                            ignored -> new LinkedHashMap<>()
                    )
                    .computeIfAbsent(
                            edge.recipeId,
                            ignored -> new ArrayList<>()
                    )
                    .add(edge);
        }
        grouped.forEach(
                (target, options) -> {
                    Map<String, Recipe> indexed = new LinkedHashMap<>();
                    options.forEach(
                            (id, inputs) -> {
                                Map<String, Map<ResourceLocation, Node>> groups = new LinkedHashMap<>();
                                for (Edge inputEdge : inputs) {
                                    // The "skill:" and "group:" prefixes keep a group name from
                                    // colliding with a skill id used as a key.
                                    String group = inputEdge.inputGroup.isBlank()
                                            ? "skill:" + inputEdge.source.id
                                            : "group:" + inputEdge.inputGroup;
                                    groups.computeIfAbsent(
                                                    group,
                                                    ignored -> new LinkedHashMap<>()
                                            )
                                            .put(
                                                    inputEdge.source.id,
                                                    inputEdge.source
                                            );
                                }
                                Set<String> alternatives = new LinkedHashSet<>();
                                groups.forEach(
                                        (groupKey, sources) -> {
                                            // A named group with only one member offers no choice,
                                            // so it is not marked as an alternative; substring(6)
                                            // strips the six-character "group:" prefix back to the
                                            // raw group name that render compares against.
                                            if (!groupKey.startsWith(
                                                    "group:"
                                            ) || sources.size() <= 1) return;
                                            alternatives.add(
                                                    groupKey.substring(
                                                            6
                                                    )
                                            );
                                        }
                                );
                                List<List<Node>> requirements = groups.values().stream()
                                        .map(members -> List.copyOf(
                                                members.values()
                                        ))
                                        .toList();
                                // indexed.size() + 1 is evaluated before put, so a target's
                                // recipes are numbered 1, 2, 3 in the order they were first met.
                                indexed.put(
                                        id,
                                        new Recipe(
                                                indexed.size() + 1,
                                                List.copyOf(
                                                        inputs
                                                ),
                                                requirements,
                                                Set.copyOf(
                                                        alternatives
                                                )
                                        )
                                );
                            }
                    );
                    recipes.put(
                            target,
                            indexed
                    );
                }
        );
    }

    /**
     * Lays out viewNodes in columns by depth, adds reference copies for edges that do not go
     * exactly one column to the right, orders each column to reduce crossings and assigns pixel
     * positions.
     */
    private void buildView() {
        viewNodes.addAll(
                nodes.values()
        );
        // Edges that skip columns start from a reference copy of the source placed right before the target.
        Map<Reference, Node> references = new HashMap<>();
        for (Edge edge : edges) {
            Node source = edge.source;
            // Any edge that spans more than one column, stays in a column or goes backward gets a
            // copy of the source at target depth minus one. Example: A at depth 0 with an edge to
            // C at depth 3 gets a copy of A in column 2, drawn with an "=" marker. A target at
            // depth 0 puts the copy at depth -1, which the TreeMap below still sorts as the
            // leftmost column.
            if (edge.target.depth != source.depth + 1) {
                Reference key = new Reference(
                        source.id,
                        edge.target.id,
                        edge.target.depth - 1
                );
                // The key holds source, target and depth, so each source-target pair shares one
                // copy across its routes, but different targets each get their own copy.
                source = references.get(
                        key
                );
                if (source == null) {
                    source = new Node(
                            key.source,
                            key.depth
                    );
                    source.reference = true;
                    references.put(
                            key,
                            source
                    );
                    viewNodes.add(
                            source
                    );
                }
            }
            Edge visible = new Edge(
                    source,
                    edge.target,
                    edge.description,
                    edge.inputGroup,
                    edge.recipeId
            );
            viewEdges.add(
                    visible
            );
            viewLinks.computeIfAbsent(
                            new Connection(
                                    source,
                                    edge.target
                            ),
                            ignored -> new ArrayList<>()
                    )
                    .add(
                            visible
                    );
        }
        // Drops nodes that lost every drawn edge, for example a source whose routes were all
        // redirected to reference copies, or a root with no routes at all.
        viewNodes.removeIf(
                node -> viewEdges.stream().noneMatch(
                        edge -> edge.source == node || edge.target == node
                )
        );
        // The TreeMap orders columns by ascending depth, so the column index used for x below runs
        // from the smallest depth to the largest.
        Map<Integer, List<Node>> columns = new TreeMap<>();
        for (Node node : viewNodes)
            columns.computeIfAbsent(
                            node.depth,
                            ignored -> new ArrayList<>()
                    )
                    .add(
                            node
                    );
        // Barycentric ordering, alternating between incoming and outgoing neighbours.
        Map<Node, Double> order = new HashMap<>();
        // Each pass first records every node's normalized place in its column, (i + 0.5) / size,
        // for example 0.25 and 0.75 in a column of two, then sorts all columns using those
        // recorded places. Even passes average the sources of incoming connections and odd passes
        // the targets of outgoing ones.
        for (int pass = 0; pass < 6; pass++) {
            for (List<Node> column : columns.values()) {
                for (int i = 0; i < column.size(); i++)
                    order.put(
                            column.get(
                                    i
                            ),
                            (i + 0.5) / column.size()
                    );
            }
            boolean forward = pass % 2 == 0;
            for (List<Node> column : columns.values()) {
                column.sort(
                        Comparator.comparingDouble(
                                node -> neighborOrder(
                                        node,
                                        order,
                                        forward
                                )
                        )
                );
            }
        }
        // The tallest column sets the content height; orElse(1) covers a view with no columns.
        int rows = columns.values().stream().mapToInt(List::size).max().orElse(1);
        int nodeAreaHeight = rows * ROW + 16;
        contentHeight = nodeAreaHeight;
        // Columns times pitch, minus the unused gap after the last column, plus 12 units of margin
        // on each side; three columns give 396 - 36 + 24 = 384.
        contentWidth = columns.size() * COLUMN - (COLUMN - NODE_W) + 24;
        int columnIndex = 0;
        for (List<Node> column : columns.values()) {
            for (int i = 0; i < column.size(); i++) {
                Node node = column.get(
                        i
                );
                node.x = 12 + columnIndex * COLUMN;
                // Centers each column in the node area. Example with a tallest column of 4:
                // nodeAreaHeight is 208, so a column of two starts at (208 - 96) / 2 = 56 and its
                // nodes sit at 56 and 104.
                node.y = (nodeAreaHeight - column.size() * ROW) / 2 + i * ROW;
                // Lanes 0 to 3 shift the vertical part of each incoming connector 5 units further
                // left, so connectors into neighbouring targets of one column do not draw on top
                // of each other.
                node.lane = i % 4;
            }
            columnIndex++;
        }
    }

    /**
     * Returns the mean recorded place of a node's neighbours on the side chosen by forward, or the
     * node's own place when it has none on that side. Every view node has an entry in order
     * because each pass fills all columns first, so unboxing is defined. Each call scans all
     * connections.
     */
    private double neighborOrder(Node node, Map<Node, Double> order, boolean forward) {
        double total = 0;
        int count = 0;
        for (List<Edge> connection : viewLinks.values()) {
            // All edges in one connection share their drawn endpoints, so the first one stands for
            // the list.
            Edge edge = connection.getFirst();
            if (forward && edge.target == node) {
                total += order.get(
                        edge.source
                );
                count++;
            }
            if (!forward && edge.source == node) {
                total += order.get(
                        edge.target
                );
                count++;
            }
        }
        return count == 0 ? order.get(
                node
        ) : total / count;
    }

    // Longest-path layering; the depths are only applied when the graph has no cycle.
    private void assignGraphDepths() {
        // Kahn's algorithm: every node starts with depth 0 and an in-degree counted per edge, so
        // repeated routes between one pair add and later remove one count each.
        Map<Node, Integer> incoming = new HashMap<>();
        Map<Node, Integer> depths = new HashMap<>();
        for (Node node : nodes.values()) {
            incoming.put(
                    node,
                    0
            );
            depths.put(
                    node,
                    0
            );
        }
        for (Edge edge : edges) incoming.merge(
                edge.target,
                1,
                Integer::sum
        );
        List<Node> queue = new ArrayList<>();
        for (Node node : nodes.values())
            if (incoming.get(
                    node
            ) == 0) queue.add(
                    node
            );
        // A node is appended only when its last incoming edge has been processed, so its depth is
        // already the maximum over all its sources: one more than the longest path to it. Example:
        // with R to A, R to B and A to B, B ends at depth 2 instead of its breadth-first depth 1.
        for (int i = 0; i < queue.size(); i++) {
            Node source = queue.get(
                    i
            );
            for (Edge edge : edges) {
                if (edge.source != source) continue;
                depths.merge(
                        edge.target,
                        depths.get(
                                source
                        ) + 1,
                        Math::max
                );
                int remaining = incoming.merge(
                        edge.target,
                        -1,
                        Integer::sum
                );
                if (remaining == 0) queue.add(
                        edge.target
                );
            }
        }
        // When a cycle keeps some nodes from being queued, the breadth-first depths from setRoot
        // stay; gathered ancestors then remain at depth 0 beside the root.
        if (queue.size() != nodes.size()) return;
        for (Node node : nodes.values())
            node.depth = depths.get(
                    node
            );
    }

    /**
     * Draws the graph into the given rectangle and records that rectangle for the mouse handlers.
     * Edges are drawn before nodes so node boxes cover connector ends, and the tooltip is drawn
     * after the scissor and transform are removed so it can extend past the panel.
     */
    public void render(GuiGraphics graphics, int x, int y, int w, int h, int mouseX, int mouseY) {
        if (width != w || height != h) fitPending = true;
        this.x = x;
        this.y = y;
        width = w;
        height = h;
        if (w <= 0 || h <= 0 || nodes.isEmpty()) return;
        if (fitPending) {
            // Fit scale is the smaller of the width and height ratios, clamped to 0.7 through 1.
            // Example: a 300 by 200 panel and 600 by 100 content give min(0.5, 2) = 0.5, raised to
            // 0.7.
            scale = Math.max(0.7f, Math.min(1f, Math.min((float) w / contentWidth, (float) h / contentHeight)));
            // Centers horizontally only when the content fits, otherwise starts at the left edge;
            // vertically it centers either way, which is negative when the content is taller.
            panX = Math.max(0, (w / scale - contentWidth) / 2);
            panY = (h / scale - contentHeight) / 2;
            Node focus = null;
            // Ends on the root's original box, which is never a reference; a reference copy with
            // the root id is used only when no original is drawn.
            for (Node node : viewNodes) if (node.id.equals(root) && (focus == null || !node.reference))
                focus = node;
            if (focus != null) {
                // When the content overflows, the root is moved to 12 units from the left edge
                // and, vertically, to the middle of the panel.
                if (contentWidth > w / scale) panX = 12 - focus.x;
                if (contentHeight > h / scale) panY = (h / scale - NODE_H) / 2.0 - focus.y;
            }
            clampPan();
            fitPending = false;
        }
        Font font = Minecraft.getInstance().font;
        // Owned skills are those the local player has learned with mastery of at least 0,
        // collected again every frame.
        HashSet<ResourceLocation> ownedSkills = new HashSet<>();
        var player = Minecraft.getInstance().player;
        if (player != null) {
            for (ManasSkillInstance instance : SkillAPI.getSkillsFrom(
                            player
                    )
                    .getLearnedSkills()) {
                if (instance.getMastery() >= 0) ownedSkills.add(
                        instance.getSkillId()
                );
            }
        }
        // Clips drawing to the panel, then applies translate, scale and pan in that order; hovered
        // and mouseScrolled invert exactly this transform.
        graphics.enableScissor(
                x,
                y,
                x + w,
                y + h
        );
        graphics.pose()
                .pushPose();
        graphics.pose()
                .translate(
                        x,
                        y,
                        0
                );
        graphics.pose()
                .scale(
                        scale,
                        scale,
                        1
                );
        graphics.pose()
                .translate(
                        panX,
                        panY,
                        0
                );
        Node hovered = hovered(
                mouseX,
                mouseY
        );
        // Each connection is one elbow: right from the source's right edge, down or up at mid,
        // then right into the target's left edge; mid sits 9 units plus 5 per lane left of the
        // target.
        for (List<Edge> connection : viewLinks.values()) {
            Edge edge = connection.getFirst();
            int sx = edge.source.x + NODE_W;
            int sy = edge.source.y + NODE_H / 2;
            int tx = edge.target.x;
            int ty = edge.target.y + NODE_H / 2;
            int mid = tx - 9 - edge.target.lane * 5;
            // Matching is by id, so reference copies of the hovered skill light up their
            // connectors too.
            boolean highlighted = hovered != null && (edge.target.id.equals(
                    hovered.id
            ) || edge.source.id.equals(
                    hovered.id
            ));
            // Gold when touching the hovered skill, normal grey when nothing is hovered, and a
            // translucent dim colour for every other connector while something is hovered.
            int color = highlighted ? 0xFFFFD86A : hovered == null ? 0xFF9BAEBE : 0x555E7182;
            line(
                    graphics,
                    sx,
                    sy,
                    mid,
                    sy,
                    color
            );
            line(
                    graphics,
                    mid,
                    sy,
                    mid,
                    ty,
                    color
            );
            line(
                    graphics,
                    mid,
                    ty,
                    tx,
                    ty,
                    color
            );
            // Four vertical strokes of height 1, 3, 5 and 7 going left from the target edge form
            // an arrowhead whose tip touches the target.
            for (int j = 0; j < 4; j++)
                line(
                        graphics,
                        tx - j - 1,
                        ty - j,
                        tx - j - 1,
                        ty + j,
                        color
                );
            // Collects one label per route: the recipe number when the target has more than one
            // recipe, and the translated "or" word when the route's group is an alternative.
            // Example: route in recipe 2 of a two-recipe target through an alternative group gives
            // "2 or"; equal labels merge in the set and the rest are joined with "/".
            Set<String> labels = new LinkedHashSet<>();
            for (Edge route : connection) {
                Map<String, Recipe> options = recipes.get(
                        route.target.id
                );
                // recipes was built from the same edges, so every drawn target has an entry;
                // alternatives hold raw group names, so contains compares with the route's own
                // group.
                Recipe recipe = options.get(
                        route.recipeId
                );
                boolean alternative = recipe.alternatives.contains(
                        route.inputGroup
                );
                // A target with one recipe and no alternative group gets no label on this route.
                if (options.size() <= 1 && !alternative) continue;
                String label = options.size() > 1 ? Integer.toString(
                        recipe.number
                ) : "";
                if (alternative) {
                    if (options.size() > 1) label += ' ';
                    label += Component.translatable(
                                    "quamerex_wiki.evolution.or"
                            )
                            .getString();
                }
                labels.add(
                        label
                );
            }
            if (!labels.isEmpty()) {
                String label = String.join(
                        "/",
                        labels
                );
                // Width between the connector ends, minus 5, but at least 12; longer labels are
                // cut and end with an ellipsis.
                int available = Math.max(
                        12,
                        tx - sx - 5
                );
                if (font.width(
                        label
                ) > available)
                    label = font.plainSubstrByWidth(
                                    label,
                                    Math.max(
                                            0,
                                            available - font.width(
                                                    "…"
                                            )
                                    )
                            ) +
                            "…";
                graphics.drawString(
                        font,
                        label,
                        sx + 3,
                        sy - 10,
                        0xFFFFD86A,
                        false
                );
            }
        }
        for (Node node : viewNodes) {
            Map<String, Recipe> options = recipes.getOrDefault(
                    node.id,
                    Map.of()
            );
            // Above a target: "any route" when it has several recipes, "all" when its only recipe
            // needs more than one requirement, else nothing. Reference copies skip it so the label
            // appears once per skill.
            String requirementLabel = options.size() > 1
                    ? "quamerex_wiki.evolution.any_route"
                    : options.values().stream()
                    .anyMatch(recipeOption -> recipeOption.inputs.size() > 1)
                    ? "quamerex_wiki.evolution.all"
                    : "";
            if (!node.reference && !requirementLabel.isEmpty()) graphics.drawString(
                    font,
                    Component.translatable(
                            requirementLabel
                    ),
                    node.x + 2,
                    node.y - 10,
                    0xFFF5DF9D,
                    false
            );
            drawNodeFrame(
                    graphics,
                    node.x,
                    node.y
            );
            boolean owned = ownedSkills.contains(
                    node.id
            );
            boolean highlighted = hovered != null && node.id.equals(
                    hovered.id
            );
            // Ownership wins over the root and hover styles; an owned box only brightens its
            // outline when hovered.
            if (owned) {
                graphics.fill(
                        node.x,
                        node.y,
                        node.x + NODE_W,
                        node.y + NODE_H,
                        0x444DFF72
                );
                graphics.renderOutline(
                        node.x - 1,
                        node.y - 1,
                        NODE_W + 2,
                        NODE_H + 2,
                        highlighted ? 0xFFAAFFBD : 0xFF62FF82
                );
            } else if (node.id.equals(
                    root
            )) {
                graphics.fill(
                        node.x,
                        node.y,
                        node.x + NODE_W,
                        node.y + NODE_H,
                        0x5587D8FF
                );
                graphics.renderOutline(
                        node.x - 1,
                        node.y - 1,
                        NODE_W + 2,
                        NODE_H + 2,
                        0xFFFFF19A
                );
            } else if (highlighted) {
                graphics.fill(
                        node.x,
                        node.y,
                        node.x + NODE_W,
                        node.y + NODE_H,
                        0x3387D8FF
                );
                graphics.renderOutline(
                        node.x - 1,
                        node.y - 1,
                        NODE_W + 2,
                        NODE_H + 2,
                        0xFFADCDED
                );
            }
            if (node.icon != null) graphics.blit(
                    node.icon,
                    node.x + 4,
                    node.y + 5,
                    0,
                    0,
                    20,
                    20,
                    20,
                    20
            );
            // The "=" above the top right marks a reference copy.
            if (node.reference) graphics.drawString(
                    font,
                    "=",
                    node.x + NODE_W - 8,
                    node.y - 9,
                    0xFFA8B9CD,
                    false
            );
            // Owned names are rebuilt in green while keeping the rest of the name's style.
            Component displayName = owned
                    ? Component.literal(
                                    node.name.getString()
                            )
                            .withStyle(
                                    node.name.getStyle()
                                            .withColor(
                                                    0x62FF82
                                            )
                            )
                    : node.name;
            // Names wrap to 65 units, right of the 20 unit icon, and at most two lines are kept.
            List<FormattedCharSequence> lines = font.split(
                    displayName,
                    NODE_W - 31
            );
            int count = Math.min(
                    2,
                    lines.size()
            );
            // Centers the lines with a 9 unit line height: one line starts at y + 10, two lines at
            // y + 6 and y + 15.
            for (int i = 0; i < count; i++) {
                graphics.drawString(
                        font,
                        lines.get(i),
                        node.x + 28,
                        node.y + (NODE_H - count * 9) / 2 + i * 9,
                        0xFFFFFF,
                        false
                );
            }
        }
        graphics.pose()
                .popPose();
        graphics.disableScissor();
        // Switching to another skill resets the tooltip to its first page.
        if (hovered != null) {
            if (!hovered.id.equals(
                    tooltipSkill
            )) {
                tooltipSkill = hovered.id;
                tooltipPage = 0;
            }
            var window = Minecraft.getInstance()
                    .getWindow();
            // Tooltip width is the screen width minus 24, kept between 80 and 230.
            int tooltipWidth = Math.min(
                    230,
                    Math.max(
                            80,
                            window.getGuiScaledWidth() - 24
                    )
            );
            List<FormattedCharSequence> tooltip = new ArrayList<>();
            tooltip.addAll(
                    font.split(
                            hovered.name,
                            tooltipWidth
                    )
            );
            // The name lines are the header, repeated on every page; everything after them is
            // paged detail.
            int headerLines = tooltip.size();
            if (hovered.reference) tooltip.addAll(
                    font.split(
                            Component.translatable(
                                    "quamerex_wiki.evolution.reference"
                            ),
                            tooltipWidth
                    )
            );
            Map<String, Recipe> options = recipes.getOrDefault(
                    hovered.id,
                    Map.of()
            );
            // For each recipe: a route number heading when there are several recipes, then a
            // requirement line, then the recipe's distinct non-blank descriptions.
            for (Recipe recipe : options.values()) {
                if (options.size() > 1) tooltip.addAll(
                        font.split(
                                Component.translatable(
                                        "quamerex_wiki.evolution.route_number",
                                        recipe.number
                                ),
                                tooltipWidth
                        )
                );
                // Shows requirements as "A + (B or C)" when the recipe has more than one
                // requirement, any requirement has alternatives, or the skill has several recipes.
                if (recipe.inputs.size() > 1 || recipe.inputs.stream()
                        .anyMatch(members -> members.size() > 1) || options.size() > 1) {
                    String or = " " + Component.translatable(
                                    "quamerex_wiki.evolution.or"
                            )
                            .getString() + " ";
                    List<String> groups = new ArrayList<>();
                    for (List<Node> group : recipe.inputs) {
                        String names = String.join(
                                or,
                                group.stream()
                                        .map(groupNode -> groupNode.name.getString())
                                        .toList()
                        );
                        groups.add(
                                group.size() > 1 ? "(" + names + ")" : names
                        );
                    }
                    tooltip.addAll(
                            font.split(
                                    Component.literal(
                                            String.join(
                                                    " + ",
                                                    groups
                                            )
                                    ),
                                    tooltipWidth
                            )
                    );
                }
                LinkedHashSet<String> descriptions = new LinkedHashSet<>();
                for (Edge edge : recipe.edges) if (!edge.description.isBlank() && descriptions.add(
                        edge.description
                )) tooltip.addAll(
                        font.split(
                                Component.literal(
                                        edge.description
                                ),
                                tooltipWidth
                        )
                );
            }
            // Assumes about 10 units per tooltip line: screen height minus 24, divided by 10,
            // minus the header and one line for the page marker, at least 1. Example: height 240
            // and one header line give 21 - 1 - 1 = 19 lines.
            int pageSize = Math.max(
                    1,
                    (window.getGuiScaledHeight() - 24) / 10 - headerLines - 1
            );
            int detailLines = tooltip.size() - headerLines;
            // Ceiling division; with 19 lines per page, 40 detail lines make 3 pages.
            tooltipPages = Math.max(
                    1,
                    (detailLines + pageSize - 1) / pageSize
            );
            // Keeps the page in range when the detail shrinks, for example after a resize.
            tooltipPage = Math.min(
                    tooltipPage,
                    tooltipPages - 1
            );
            if (tooltipPages > 1) {
                List<FormattedCharSequence> page = new ArrayList<>(
                        tooltip.subList(
                                0,
                                headerLines
                        )
                );
                int start = headerLines + tooltipPage * pageSize;
                page.addAll(
                        tooltip.subList(
                                start,
                                Math.min(
                                        tooltip.size(),
                                        start + pageSize
                                )
                        )
                );
                page.add(
                        Component.translatable(
                                        "quamerex_wiki.evolution.detail_page",
                                        tooltipPage + 1,
                                        tooltipPages
                                )
                                .withStyle(
                                        ChatFormatting.GRAY
                                )
                                .getVisualOrderText()
                );
                graphics.renderTooltip(
                        font,
                        page,
                        mouseX,
                        mouseY
                );
            } else
                graphics.renderTooltip(
                        font,
                        tooltip,
                        mouseX,
                        mouseY
                );
        }
    }

    /**
     * Nine-slice blit: the one-pixel border of the 63 by 12 source keeps its size, while the
     * middle is stretched to fill the 96 by 30 box.
     */
    private static void drawNodeFrame(GuiGraphics graphics, int x, int y) {
        int[] sx = {0, 1, NODE_W - 34, NODE_W - 33};
        int[] sy = {0, 1, NODE_H - 19, NODE_H - 18};
        int[] dx = {x, x + 1, x + NODE_W - 1, x + NODE_W};
        int[] dy = {y, y + 1, y + NODE_H - 1, y + NODE_H};
        for (int row = 0; row < 3; row++)
            for (int col = 0; col < 3; col++)
                graphics.blit(
                        NODE_TEXTURE,
                        dx[col],
                        dy[row],
                        dx[col + 1] - dx[col],
                        dy[row + 1] - dy[row],
                        sx[col],
                        sy[row],
                        sx[col + 1] - sx[col],
                        sy[row + 1] - sy[row],
                        NODE_W - 33,
                        NODE_H - 18
                );
    }

    /**
     * Fills the rectangle between the two points inclusive of both ends, so either endpoint order
     * works; for horizontal or vertical segments this is a one-unit-thick line.
     */
    private static void line(GuiGraphics graphics, int ax, int ay, int bx, int by, int color) {
        graphics.fill(
                Math.min(
                        ax,
                        bx
                ),
                Math.min(
                        ay,
                        by
                ),
                Math.max(
                        ax,
                        bx
                ) + 1,
                Math.max(
                        ay,
                        by
                ) + 1,
                color
        );
    }

    /**
     * Starts a drag only for the left button inside the panel; any other click clears the drag
     * flag, and the return value tells the caller whether the click was taken.
     */
    public boolean mouseClicked(double mx, double my, int button) {
        dragging = button == 0 && inside(
                mx,
                my
        );
        return dragging;
    }

    public boolean mouseDragged(double mx, double my, int button, double dx, double dy) {
        if (!dragging || button != 0) return false;
        // Mouse movement is in screen units, so dividing by scale keeps the content under the
        // cursor while dragging.
        panX += dx / scale;
        panY += dy / scale;
        clampPan();
        return true;
    }

    /**
     * Reports whether a drag was active; only a left-button release ends it.
     */
    public boolean mouseReleased(double mx, double my, int button) {
        boolean handled = dragging;
        if (
                button == 0
        ) dragging = false;
        return handled;
    }

    /**
     * Scrolling over the skill whose tooltip has several pages turns pages instead of zooming;
     * tooltipPages comes from the last render.
     */
    public boolean mouseScrolled(double mx, double my, double amount) {
        if (!inside(mx, my)) return false;
        Node hovered = hovered(
                mx,
                my
        );
        if (hovered != null && hovered.id.equals(
                tooltipSkill
        ) && tooltipPages > 1) {
            // Scrolling down (negative amount) moves to the next page, scrolling up to the
            // previous one, clamped to the page range.
            if (amount != 0) tooltipPage = Math.max(
                    0,
                    Math.min(
                            tooltipPages - 1,
                            tooltipPage + (amount < 0 ? 1 : -1)
                    )
            );
            return true;
        }
        // Zooms about the cursor: the content point under the cursor is found before the scale
        // changes, then the pan is solved so that point stays under the cursor. One notch up
        // multiplies scale by 1.15, within 0.25 to 2.5.
        double contentX = (mx - x) / scale - panX;
        double contentY = (my - y) / scale - panY;
        scale = Math.max(
                0.25f,
                Math.min(
                        2.5f,
                        (float) (
                                scale * Math.pow(
                                        1.15,
                                        amount
                                )
                        )
                )
        );
        panX = (mx - x) / scale - contentX;
        panY = (my - y) / scale - contentY;
        clampPan();
        return true;
    }

    /**
     * Keeps at least 20 content units of the layout inside the panel on each side, whatever the
     * zoom.
     */
    private void clampPan() {
        panX = Math.max(-contentWidth + 20f, Math.min(width / scale - 20f, panX));
        panY = Math.max(-contentHeight + 20f, Math.min(height / scale - 20f, panY));
    }

    private boolean inside(double mx, double my) {
        return mx >= x && my >= y && mx < x + width && my < y + height;
    }

    /**
     * Inverts the render transform and returns the first view node, in list order, whose box
     * contains the point; null outside the panel.
     */
    private Node hovered(double mx, double my) {
        if (!inside(mx, my)) return null;
        double cx = (mx - x) / scale - panX;
        double cy = (my - y) / scale - panY;
        for (Node node : viewNodes) if (cx >= node.x && cx < node.x + NODE_W && cy >= node.y && cy < node.y + NODE_H)
            return node;
        return null;
    }

    /**
     * A drawn box for one skill; reference copies are separate Node objects with the same id.
     */
    private static final class Node {
        final ResourceLocation id;
        /**
         * Mutable because assignGraphDepths replaces the first estimate, while x, y and lane are
         * set by buildView.
         */
        int depth;
        final ManasSkill skill;
        final ResourceLocation icon;
        final Component name;
        int x;
        int y;
        int lane;
        boolean reference;

        /**
         * Looks up the skill, icon and display name once, when the node is created.
         */
        Node(ResourceLocation id, int depth) {
            this.id = id;
            this.depth = depth;
            skill = FoxSkillEvolutionData.skill(id);
            ResourceLocation declaredIcon = skill == null ? null : skill.getSkillIcon();
            // Only in the "trnightmare" namespace, a missing declared icon or one the resource
            // manager cannot find is replaced by a placeholder texture; elsewhere a null icon
            // means render draws none.
            if (
                    "trnightmare".equals(
                            id.getNamespace()
                    ) &&
                            (declaredIcon == null || Minecraft.getInstance()
                                    .getResourceManager()
                                    .getResource(
                                            declaredIcon
                                    )
                                    .isEmpty())
            ) declaredIcon = ResourceLocation.fromNamespaceAndPath(
                    "trnightmare",
                    "textures/skill/wip.png"
            );
            icon = declaredIcon;
            // Name fallback order: the skill's coloured name when it is a TensuraSkill, then its
            // plain name, then the id text.
            Component fallback = skill instanceof TensuraSkill tensura
                    ? tensura.getColoredName()
                    : null;
            if (
                    fallback == null && skill != null
            ) fallback = skill.getName();
            if (
                    fallback == null
            ) fallback = Component.literal(
                    id.toString()
            );
            String wikiName = FoxWikiData.getName(
                            id
                    )
                    .filter(
                            value -> !value.isBlank()
                    )
                    .orElse(
                            null
                    );
            // A non-blank wiki name takes precedence but keeps the fallback's style, such as its
            // colour.
            name = wikiName == null ? fallback : Component.literal(
                            wikiName
                    )
                    .withStyle(
                            fallback.getStyle()
                    );
        }
    }

    /**
     * Key for reference copies; because depth comes from the target, each source and target pair
     * gets one copy.
     */
    private record Reference(ResourceLocation source, ResourceLocation target, int depth) {
    }

    /**
     * Node does not override equals, so connections compare by node identity and keep an original
     * separate from its reference copy.
     */
    private record Connection(Node source, Node target) {
    }

    /**
     * Record equality over all five fields, with nodes by identity, is what setRoot uses to drop
     * duplicate routes.
     */
    private record Edge(Node source, Node target, String description, String inputGroup, String recipeId) {
    }

    /**
     * number is 1-based within the target, inputs holds one list per requirement with
     * interchangeable members, and alternatives holds raw group names that have more than one
     * member.
     */
    private record Recipe(int number, List<Edge> edges, List<List<Node>> inputs, Set<String> alternatives) {
    }
}
