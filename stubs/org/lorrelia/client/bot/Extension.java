/*
 * Stand-in for the game client's bot bridge. The game client is not rebuilt here; this keeps the
 * script, whether it runs, our player and its position, the inventory (item ids), the fatigue and
 * the messages, and appends each action asked of the game to a list as a line of text. Its world
 * holds no NPCs, objects, ground items or bank: queries about them answer none.
 */
package org.lorrelia.client.bot;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

import org.lorrelia.client.Mob;
import org.lorrelia.client.mudclient;

public class Extension {
    public final mudclient client;
    public Script script;
    private boolean botting = false;
    public final Mob ourPlayer = new Mob();
    public int x = 0;
    public int y = 0;
    public final List<Integer> inventory = new ArrayList<Integer>();
    public int fatigue = 0;
    public final int[] statLevels = new int[18];
    public boolean loggedIn = true;
    public boolean sleeping = false;
    public final List<String> messages = new ArrayList<String>();
    public final List<String> actions = new ArrayList<String>();
    private final Random random = new Random();

    public Extension(mudclient client) {
        this.client = client;
    }

    public void setScript(Script script) {
        this.script = script;
    }

    public void startScript(String author) {
        botting = true;
    }

    public void stopScript() {
        botting = false;
    }

    public boolean isBotting() {
        return botting;
    }

    public boolean canBot() {
        return botting;
    }

    public void displayMessage(String s) {
        messages.add(s);
    }

    public Mob getOurPlayer() {
        return ourPlayer;
    }

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }

    /**
     * In this stub the position changes at once and the request is only recorded, so the next getX
     * and getY already give the target. No walking over game time is simulated.
     */
    public void walkTo(int x, int y) {
        actions.add("walkTo " + x + " " + y);
        this.x = x;
        this.y = y;
    }

    public int[] getMoveCoords() {
        return new int[] {x, y};
    }

    /**
     * Any tile counts as reachable in this stub; no walls or paths are checked.
     */
    public boolean isReachable(int x, int y) {
        return true;
    }

    public int distanceTo(int x, int y) {
        return distanceTo(this.x, this.y, x, y);
    }

    public int distanceTo(int x1, int y1, int x2, int y2) {
        int dx = x2 - x1;
        int dy = y2 - y1;
        return (int) Math.sqrt(dx * dx + dy * dy);
    }

    public boolean isAtApproxCoords(int originX, int originY, int radius) {
        return distanceTo(originX, originY) <= radius;
    }

    public boolean inArea(int x1, int y1, int x2, int y2) {
        return x >= Math.min(x1, x2) && x <= Math.max(x1, x2)
                && y >= Math.min(y1, y2) && y <= Math.max(y1, y2);
    }

    /** Within the box that the three corners span. */
    public boolean inArea(int x1, int y1, int x2, int y2, int x3, int y3) {
        return inArea(Math.min(x1, Math.min(x2, x3)), Math.min(y1, Math.min(y2, y3)),
                Math.max(x1, Math.max(x2, x3)), Math.max(y1, Math.max(y2, y3)));
    }

    public boolean inArray(int[] array, int value) {
        for (int element : array) {
            if (element == value) return true;
        }
        return false;
    }

    public int getInventoryCount() {
        return inventory.size();
    }

    public int getInventoryCount(int... ids) {
        int count = 0;
        for (int id : inventory) {
            if (inArray(ids, id)) count++;
        }
        return count;
    }

    public int getInventoryIndex(int... ids) {
        for (int i = 0; i < inventory.size(); i++) {
            if (inArray(ids, inventory.get(i))) return i;
        }
        return -1;
    }

    public int getFatigue() {
        return fatigue;
    }

    public int getCurrentStatLevel(int index) {
        return statLevels[index];
    }

    public boolean isLoggedIn() {
        return loggedIn;
    }

    public boolean isSleeping() {
        return sleeping;
    }

    public int random(int min, int max) {
        return min + random.nextInt(max - min + 1);
    }

    // The world holds no NPCs, objects, ground items, bank, menus or spell data.

    public int getNpcCount() {
        return 0;
    }

    public int getNpcId(int i) {
        return -1;
    }

    public int getNpcX(int i) {
        return -1;
    }

    public int getNpcY(int i) {
        return -1;
    }

    public Mob[] getNpcRecordArray() {
        return new Mob[0];
    }

    public Mob[] getNpcArray() {
        return new Mob[0];
    }

    public Mob getNpcByServerIndex(int i) {
        return null;
    }

    public int[] getNpcById(int... ids) {
        return new int[0];
    }

    public int[] getNpcByIdIgnoreReachable(int... ids) {
        return new int[0];
    }

    public int[] getNpcByIdNotInCombat(int... ids) {
        return new int[0];
    }

    public int getObjectIdFromCoords(int x, int y) {
        return -1;
    }

    public int[] getObjectFromCoords(int x, int y) {
        return new int[0];
    }

    public int[] getObjectById(int... ids) {
        return new int[0];
    }

    public int[] getObjectByIdWithinRadius(int startX, int startY, int radius, int... objectID) {
        return new int[0];
    }

    public int[] getGroundItemById(int... ids) {
        return new int[0];
    }

    public int getBankCount(int idx) {
        return 0;
    }

    public boolean inBank() {
        return false;
    }

    public boolean isQuestionMenu() {
        return false;
    }

    public boolean hasRunes(int id) {
        return false;
    }

    // Actions asked of the game.

    public void atObject(int x, int y) {
        actions.add("atObject " + x + " " + y);
    }

    public void atObject(int[] obj) {
        actions.add("atObject " + Arrays.toString(obj));
    }

    public void takeItem(int[] loc) {
        actions.add("takeItem " + Arrays.toString(loc));
    }

    public void useItem(int index) {
        actions.add("useItem " + index);
    }

    public void useItemOnNpc(int itemIndex, int npcIndex) {
        actions.add("useItemOnNpc " + itemIndex + " " + npcIndex);
    }

    public void useItemOnObject(int itemIndex, int objectIndex) {
        actions.add("useItemOnObject " + itemIndex + " " + objectIndex);
    }

    public void pickPocketNpc(int serverIndex) {
        actions.add("pickPocketNpc " + serverIndex);
    }

    public void talkToNpc(int serverIndex) {
        actions.add("talkToNpc " + serverIndex);
    }

    public void attackNpc(int index) {
        actions.add("attackNpc " + index);
    }

    public void castOnNpc(int spellIndex, int npcIndex) {
        actions.add("castOnNpc " + spellIndex + " " + npcIndex);
    }

    public void answer(int answer) {
        actions.add("answer " + answer);
    }

    public void deposit(int id, int amount) {
        actions.add("deposit " + id + " " + amount);
    }

    public void depositAll(int... ids) {
        actions.add("depositAll " + Arrays.toString(ids));
    }

    public void withdraw(int id, int amount) {
        actions.add("withdraw " + id + " " + amount);
    }

    public void closeBank() {
        actions.add("closeBank");
    }
}
