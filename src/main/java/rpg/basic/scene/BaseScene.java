package rpg.basic.scene;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import module.ekernel.animation.Animation;
import module.ekernel.map.mutilayers.MultiLayerMap;
import rpg.basic.actor.Actor;
import rpg.basic.util.BasicUtil;
import rpg.extend.game.Effect;
import rpg.extend.game.GameMain;
import rpg.extend.game.Player;
import rpg.extend.game.Prop;
import rpg.extend.game.Role;
import rpg.extend.game.SceneAssets;
import rpg.extend.game.Session;
import rpg.extend.game.WanderingActor;
import rpg.extend.script.Script;

/**
 * A scene built from its text entry (sceneData): the tile map, the hero, the scene's actors and
 * its events with their scripts. The map is split into cells of one screen (240 x 320 px); each
 * cell lists the actors and events that can be seen from its camera positions. The camera is the
 * view's top-left corner in fixed point (pixels << 10) and follows the hero.
 */
public abstract class BaseScene {

    /** Tile size in pixels. */
    public static final int TILE = 16;
    /** How far around its start an actor can be seen from a cell (it moves about). */
    private static final int ACTOR_MARGIN = 4 * TILE;

    public static int pageFlow;
    protected static Object sceneData;
    protected static int loadStep;
    protected static int sceneActorCount;
    protected static int[] sceneActorIds;

    protected GameMain game;
    public int phase;
    public int loadedScene;
    public int cameraX, cameraY;
    protected int cellSize, cellHeight, cellIndex;
    protected int actorCount;
    protected Player currentView;
    /** Per cell: the actors listed in cellActorIds (null for a cell without any). */
    protected Actor[][] actors;
    /** The actors updated and drawn, actorCount of them; the hero is one. */
    protected Actor[] actorList;
    protected Effect[] effects;
    protected int[][] cellActorIds, cellEvents;
    protected int viewLayer;
    protected boolean logoMode;
    protected Image backgroundImage;
    public MultiLayerMap map;
    public int mapType;

    private int encounterId;
    private int cols, rows, startX, startY;
    private byte[] tiles;
    /** Per scene actor: {id, kind, anim, tileX, tileY}, and its name (or null). */
    private int[][] actorInfo;
    private String[] actorLabels;
    private Actor[] sceneActors;
    private SceneEvent[] events;
    private int frameCount;

    /** One frame of the scene's logic. */
    public abstract void updateState();

    /** True when the hero may take input (no message, choice or script running). */
    public abstract boolean isReady();

    /** The centre of a tile in fixed point. */
    public static int tileToFixed(int tile) {
        return (tile * TILE + TILE / 2) << 10;
    }

    public void update() {
        updateState();
    }

    /** Parses sceneData: map, start tile, encounter, actors and events with their scripts. */
    public void prepareScene() {
        String text = (String) sceneData;
        Vector actorLines = new Vector(), labels = new Vector();
        Vector areas = new Vector(), scriptLists = new Vector();
        int row = 0;
        for (int pos = 0; pos < text.length();) {
            int end = text.indexOf('\n', pos);
            if (end < 0) {
                end = text.length();
            }
            String line = text.substring(pos, end).trim();
            pos = end + 1;
            int bar = line.indexOf('|');
            String tail = bar < 0 ? null : line.substring(bar + 1).trim();
            if (bar >= 0) {
                line = line.substring(0, bar).trim();
            }
            int space = line.indexOf(' ');
            if (space < 0) {
                continue;
            }
            String key = line.substring(0, space);
            String rest = line.substring(space + 1).trim();
            if (key.equals("tiles")) {
                for (int c = 0; c < cols; c++) {
                    tiles[row * cols + c] = (byte) (rest.charAt(c) - '0');
                }
                row++;
                continue;
            }
            int[] v = BasicUtil.parseInts(rest);
            if (key.equals("map")) {
                cols = v[0];
                rows = v[1];
                tiles = new byte[cols * rows];
            } else if (key.equals("start")) {
                startX = v[0];
                startY = v[1];
            } else if (key.equals("encounter")) {
                encounterId = v[0];
                mapType = v[1];
            } else if (key.equals("actor")) {
                actorLines.addElement(v);
                labels.addElement(tail);
            } else if (key.equals("event")) {
                areas.addElement(v);
                scriptLists.addElement(new Vector());
            } else if (key.equals("cmd")) {
                int[] args = new int[v.length - 1];
                System.arraycopy(v, 1, args, 0, args.length);
                ((Vector) scriptLists.lastElement()).addElement(new Script(v[0], args, tail));
            }
        }
        sceneActorCount = actorLines.size();
        sceneActorIds = new int[sceneActorCount];
        actorInfo = new int[sceneActorCount][];
        actorLabels = new String[sceneActorCount];
        for (int i = 0; i < sceneActorCount; i++) {
            actorInfo[i] = (int[]) actorLines.elementAt(i);
            actorLabels[i] = (String) labels.elementAt(i);
            sceneActorIds[i] = actorInfo[i][0];
        }
        events = new SceneEvent[areas.size()];
        for (int i = 0; i < events.length; i++) {
            Vector list = (Vector) scriptLists.elementAt(i);
            Script[] scripts = null;
            if (list.size() > 0) {
                scripts = new Script[list.size()];
                list.copyInto(scripts);
            }
            events[i] = new SceneEvent(this, (int[]) areas.elementAt(i), scripts);
        }
    }

    public void loadResources() {
        map.setMap(cols, rows, TILE, tiles, SceneAssets.data);
    }

    /** Creates the hero (the Session's first hero) at the start tile and the scene's actors. */
    public void enterScene() {
        int role = Session.current().getHero(0).getRoleId();
        currentView = new Player(role, Animation.load(role));
        currentView.game = this;
        currentView.placeAt(startX, startY);
        sceneActors = new Actor[sceneActorCount];
        for (int i = 0; i < sceneActorCount; i++) {
            int[] info = actorInfo[i];
            Animation anim = Animation.load(info[2]);
            Actor a;
            if (info[1] == 1) {
                a = new Prop(info[0], anim);
            } else if (info[1] == 2) {
                a = new WanderingActor(info[0], anim);
            } else {
                a = new Role(info[0], anim);
            }
            a.kind = info[1];
            a.label = actorLabels[i];
            a.order = i + 1;
            a.game = this;
            sceneActors[i] = a;
        }
        actorList = new Actor[sceneActorCount + 1];
    }

    /** Splits the map into cells and lists what each cell can see. */
    public void buildLayout() {
        cellSize = 240;
        cellHeight = 320;
        int w = map.getWidth(), h = map.getHeight();
        int across = Math.max(1, w / cellSize);
        int count = across * Math.max(1, h / cellHeight);
        cellActorIds = new int[count][];
        cellEvents = new int[count][];
        actors = new Actor[count][];
        int[] buf = new int[Math.max(sceneActorCount, events.length)];
        for (int c = 0; c < count; c++) {
            // The pixels seen from the camera positions of this cell.
            int x0 = c % across * cellSize, y0 = c / across * cellHeight;
            int x1 = Math.min(x0 + cellSize - 1, w - cellSize) + cellSize;
            int y1 = Math.min(y0 + cellHeight - 1, h - cellHeight) + cellHeight;
            int n = 0;
            for (int i = 0; i < sceneActorCount; i++) {
                int x = actorInfo[i][3] * TILE, y = actorInfo[i][4] * TILE;
                if (x + ACTOR_MARGIN >= x0 && x - ACTOR_MARGIN < x1
                        && y + ACTOR_MARGIN >= y0 && y - ACTOR_MARGIN < y1) {
                    buf[n++] = i;
                }
            }
            if (n > 0) {
                cellActorIds[c] = new int[n];
                actors[c] = new Actor[n];
                for (int k = 0; k < n; k++) {
                    cellActorIds[c][k] = sceneActorIds[buf[k]];
                    actors[c][k] = sceneActors[buf[k]];
                }
            }
            n = 0;
            for (int i = 0; i < events.length; i++) {
                int[] a = events[i].getArgs();
                if (a[1] * TILE < x1 && (a[1] + a[3]) * TILE > x0
                        && a[2] * TILE < y1 && (a[2] + a[4]) * TILE > y0) {
                    buf[n++] = i;
                }
            }
            if (n > 0) {
                cellEvents[c] = new int[n];
                System.arraycopy(buf, 0, cellEvents[c], 0, n);
            }
        }
    }

    public void startScene() {
        effects = new Effect[4];
        for (int i = 0; i < effects.length; i++) {
            effects[i] = new Effect();
        }
    }

    /** Back to a scene holding only the hero. */
    public void resetScene() {
        // The load is over (GameScene.reloadScene runs after advanceStage): the next starts at 0.
        loadStep = 0;
        currentView.active = true;
        currentView.visible = true;
        actorList[0] = currentView;
        actorCount = 1;
    }

    /** Forgets the current cell, so the next updateCells loads one. */
    public void resetCells() {
        cellIndex = -1;
    }

    public void reset() {
        resetScene();
        resetCells();
    }

    public void start() {
        phase = 0;
        updateCamera();
        refreshView();
    }

    /** Updates and moves every listed actor. */
    public void updateScene() {
        // The finale (phase 21) takes the hero's control away; any other phase gives it back.
        currentView.setEnabled(phase != 21);
        for (int i = 0; i < actorCount; i++) {
            Actor a = actorList[i];
            a.update();
            if (a.active) {
                a.tick();
            }
        }
    }

    /** Centres the view on the player, kept inside the map; viewWidth is the cell (screen) width. */
    public void centerCamera(Player player, int mapWidth, int viewWidth) {
        cameraX = clamp((player.posX >> 10) - viewWidth / 2, mapWidth - viewWidth) << 10;
        cameraY = clamp((player.posY >> 10) - cellHeight / 2, map.getHeight() - cellHeight) << 10;
    }

    private static int clamp(int v, int max) {
        return Math.max(0, Math.min(v, max));
    }

    /** Follows the hero and loads the cell the camera moves into. */
    public void updateCamera() {
        centerCamera(currentView, getMapWidth(), cellSize);
        updateCells();
    }

    public void refreshView() {
        map.setView(cameraX >> 10, cameraY >> 10);
    }

    public void updateCells() {
        int index = (cameraY >> 10) / cellHeight * (map.getWidth() / cellSize)
                + (cameraX >> 10) / cellSize;
        if (index != cellIndex) {
            cellIndex = index;
            loadCell(index, -1);
        }
    }

    /** Counts painted frames (event markers blink with it). */
    public void updateFrame() {
        frameCount++;
    }

    /** Lists the active actors of a cell, or with cell -1 the one actor id, for play. */
    public void loadCell(int cell, int id) {
        if (cell < 0) {
            listActor(findActor(id));
            return;
        }
        for (int i = 0; actors[cell] != null && i < actors[cell].length; i++) {
            listActor(actors[cell][i]);
        }
    }

    private void listActor(Actor a) {
        if (a == null || !a.active) {
            return;
        }
        for (int i = 0; i < actorCount; i++) {
            if (actorList[i] == a) {
                return;
            }
        }
        actorList[actorCount++] = a;
    }

    /** Takes an actor off the list of actors in play. */
    public void removeActor(Actor a) {
        for (int i = 0; i < actorCount; i++) {
            if (actorList[i] == a) {
                System.arraycopy(actorList, i + 1, actorList, i, --actorCount - i);
                actorList[actorCount] = null;
                return;
            }
        }
    }

    /** The hero or the scene actor with this id, or null. */
    public Actor findActor(int id) {
        if (currentView.id == id) {
            return currentView;
        }
        for (int i = 0; i < sceneActorCount; i++) {
            if (sceneActorIds[i] == id) {
                return sceneActors[i];
            }
        }
        return null;
    }

    /** Puts a scene actor at its start tile and into play. */
    public void spawnActor(int id) {
        for (int i = 0; i < sceneActorCount; i++) {
            if (sceneActorIds[i] == id) {
                Actor a = sceneActors[i];
                a.setPosition(tileToFixed(actorInfo[i][3]), tileToFixed(actorInfo[i][4]), 0);
                a.active = true;
                a.visible = true;
                listActor(a);
            }
        }
    }

    /** Outlines the areas of the current cell's events, blinking, under the actors. */
    public void drawEventAreas(Graphics g) {
        int[] ids = cellIndex < 0 ? null : cellEvents[cellIndex];
        if (ids == null || (frameCount & 8) != 0) {
            return;
        }
        g.setColor(0xFFFF00);
        for (int i = 0; i < ids.length; i++) {
            int[] a = events[ids[i]].getArgs();
            if (events[ids[i]].isActive()) {
                g.drawRect(a[1] * TILE - (cameraX >> 10), a[2] * TILE - (cameraY >> 10),
                        a[3] * TILE - 1, a[4] * TILE - 1);
            }
        }
    }

    /** Frees the scene. */
    public void onDestroy() {
        map = null;
        actors = null;
        actorList = null;
        sceneActors = null;
        events = null;
    }

    public Player getCore() {
        return currentView;
    }

    public Actor getPlayer() {
        return currentView;
    }

    public int getSceneId() {
        return loadedScene;
    }

    public int getEncounterId() {
        return encounterId;
    }

    public int getMapWidth() {
        return map.getWidth();
    }

    public int getCellSize() {
        return cellSize;
    }

    public SceneEvent getEvent(int id) {
        return events[id];
    }
}
