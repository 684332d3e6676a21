/*
 * Base class for bot scripts. A subclass implements run(), and a driver calls subInit() once and
 * then subRun() repeatedly. Nearly every method passes straight through to the Extension given at
 * construction. A few combine calls: useSleepingBag checks the inventory before acting, and
 * inCombat reads the player's sprite. The running flag, start time and init result are
 * per-instance state, set by startScript, stopScript and subInit.
 */
package org.lorrelia.client.bot;

import org.lorrelia.client.Mob;

public abstract class Script {
    /**
     * Every query and action delegates to this extension; it is assigned only in the constructor.
     */
    protected Extension e;

    private static final String defaultAuthor =
"".intern();
    public final static int[] BANKERS = {95, 224, 268, 485, 540, 617};
    /**
     * Passed to e.startScript on each start, so a subclass must set it before the first subRun.
     */
    protected String author = defaultAuthor;
    protected boolean autoLogin = true;
    /**
     * Holds init()'s result. While it is false, subRun returns 100 without calling run(), so a
     * failed init holds the script idle instead of stopping it.
     */
    private boolean initDone = false;
    private boolean running = false;
    private long startTime;

    public Script(Extension extension) {
        e = extension;
    }

    public final void subInit() {
        initDone = init();
    }

    /**
     * The default lets subRun reach run() at once; an override returning false keeps the script at
     * 100.
     */
    protected boolean init() {
        return true;
    }

    /**
     * Whenever the extension reports it is not botting, startScript runs first, which resets
     * startTime and calls e.startScript again. After that the result is 100 until init succeeded,
     * otherwise run()'s value.
     */
    public final long subRun() {
        if (!e.isBotting()) {
            startScript();
        }
        if(!initDone) {
            return 100;
        }
        return run();
    }

    public abstract long run();

    /**
     * Needs both the local flag and e.canBot(). getRunning reads the flag alone, so once canBot is
     * false the two disagree.
     */
    public final boolean isRunning() {
        return running && e.canBot();
    }

    public final boolean getRunning() {
        return running;
    }

    public final void startScript() {
        running = true;
        startTime = System.currentTimeMillis();
        e.startScript(author);
    }

    public final long getStartTime() {
        return startTime;
    }

    public final void displayMessage(String s) {
        e.displayMessage(s);
    }

    /**
     * Clears the flag and notifies the extension; startTime keeps its last value.
     */
    public final void stopScript() {
        running = false;
        e.stopScript();
    }

    public String getAuthor() {
        return author;
    }

    public Mob getOurPlayer() {
        return e.getOurPlayer();
    }

    public int getX() {
        return e.getX();
    }

    public int getY() {
        return e.getY();
    }

    public void walkTo(int x, int y) {
        e.walkTo(x, y);
    }

    public boolean isReachable(int x, int y) {
        return e.isReachable(x, y);
    }

    public int getObjectIdFromCoords(int x, int y) {
        return e.getObjectIdFromCoords(x, y);
    }

    public void atObject(int x, int y) {
        e.atObject(x, y);
    }

    public int distanceTo(int x, int y) {
        return e.distanceTo(x, y);
    }

    public int distanceTo(int x1, int y1, int x2, int y2) {
        return e.distanceTo(x1, y1, x2, y2);
    }

    public void takeItem(int[] loc) {
        e.takeItem(loc);
    }

    public int[] getGroundItemById(int... ids) {
        return e.getGroundItemById(ids);
    }

    public int[] getObjectByIdWithinRadius(int startX, int startY, int radius, int... objectID) {
        return e.getObjectByIdWithinRadius(startX, startY, radius, objectID);
    }

    public void useItem(int index) {
        e.useItem(index);
    }

    public int getNpcCount() {
        return e.getNpcCount();
    }

    public int getNpcId(int i) {
        return e.getNpcId(i);
    }

    public boolean inArray(int[] array, int value) {
        return e.inArray(array, value);
    }

    public int getNpcX(int i) {
        return e.getNpcX(i);
    }

    public int getNpcY(int i) {
        return e.getNpcY(i);
    }

    public Mob[] getNpcRecordArray(){
        return e.getNpcRecordArray();
    }

    public Mob[] getNpcArray(){
        return e.getNpcArray();
    }

    /**
     * Same result as isQuestionMenu(); both ask e.isQuestionMenu().
     */
    public boolean isQuestMenu(){
        return e.isQuestionMenu();
    }

    /**
     * Identical to inBank().
     */
    public boolean isBanking() {
        return e.inBank();
    }

    public void deposit(int id, int amount) {
        e.deposit(id, amount);
    }

    public void withdraw(int id, int amount) {
        e.withdraw(id, amount);
    }

    public boolean isAtApproxCoords(int originX, int originY, int radius) {
        return e.isAtApproxCoords(originX, originY, radius);
    }

    public void useItemOnNpc(int itemIndex, int npcIndex){
        e.useItemOnNpc(itemIndex, npcIndex);
    }

    public void pickPocketNpc(int serverIndex){
        e.pickPocketNpc(serverIndex);
    }

    public void useItemOnObject(int itemIndex, int objectIndex){
        e.useItemOnObject(itemIndex, objectIndex);
    }

    public int getBankCount(int idx) {
        return e.getBankCount(idx);
    }

    public Mob getNpcByServerIndex(int i){
        return e.getNpcByServerIndex(i);
    }

    public boolean isLoggedIn() {
        return e.isLoggedIn();
    }
    public int[] getNpcById(int... ids) {
        return e.getNpcById(ids);
    }

    public int getInventoryCount(int... ids){
        return e.getInventoryCount(ids);
    }

    public void depositAll(int... ids) {
        e.depositAll(ids);
    }

    public void closeBank() {
        e.closeBank();
    }
    public boolean hasRunes(int id){
        return e.hasRunes(id);
    }

    public int[] getNpcByIdIgnoreReachable(int... ids){
        return e.getNpcByIdIgnoreReachable(ids);
    }

    public void castOnNpc(int spellIndex, int npcIndex) {
        e.castOnNpc(spellIndex, npcIndex);
    }

    public int[] getNpcByIdNotInCombat(int... ids){
        return e.getNpcByIdNotInCombat(ids);
    }

    public void attackNpc(int index){
        e.attackNpc(index);
    }

    public int getInventoryIndex(int... ids) {
        return e.getInventoryIndex(ids);
    }

    public boolean isQuestionMenu() {
        return e.isQuestionMenu();
    }

    public void answer(int answer) {
        e.answer(answer);
    }

    public void talkToNpc(int serverIndex){
        e.talkToNpc(serverIndex);
    }

    public int[] getObjectFromCoords(int x, int y){
        return e.getObjectFromCoords(x, y);
    }

    public void atObject(int[] obj) {
        e.atObject(obj);
    }

    /**
     * Uses item 1263 only when the count shows one is held, so the index lookup always has a
     * match. Otherwise it calls stopScript() and uses nothing.
     */
    public void useSleepingBag(){
        if(getInventoryCount(1263) > 0) {
            useItem(getInventoryIndex(1263));
            return;
        }
        stopScript();
    }

    public int[] getMoveCoords() {
        return e.getMoveCoords();
    }

    public int[] getObjectById(int... ids) {
        return e.getObjectById(ids);
    }

    public int getCurrentStatLevel(int index){
        return e.getCurrentStatLevel(index);
    }

    /**
     * With a single int argument Java picks this overload over the varargs one, so
     * useSleepingBag's lookup lands here.
     */
    public int getInventoryIndex(int id) {
        return e.getInventoryIndex(id);
    }

    public int getFatigue() {
        return e.getFatigue();
    }

    /**
     * A call with no arguments resolves here rather than to the varargs overload with an empty
     * array.
     */
    public int getInventoryCount() {
        return e.getInventoryCount();
    }

    public boolean inArea(int x1, int y1, int x2, int y2) {
        return e.inArea(x1, y1, x2, y2);
    }

    public boolean inArea(int x1, int y1, int x2, int y2, int x3, int y3) {
        return e.inArea(x1, y1, x2, y2, x3, y3);
    }

    public int[] getNpcById(int id) {
        return e.getNpcById(id);
    }

    public boolean inBank() {
        return e.inBank();
    }

    /**
     * Chosen for single-id calls such as useSleepingBag's count check.
     */
    public int getInventoryCount(int id) {
        return e.getInventoryCount(id);
    }

    public int random(int min, int max) {
        return e.random(min, max);
    }

    public boolean isSleeping() {
        return e.isSleeping();
    }

    /**
     * True when currentSprite is 8 or 9. getOurPlayer() is called twice, so a null player throws
     * NullPointerException.
     */
    public boolean inCombat() {
        return e.getOurPlayer().currentSprite == 9 || e.getOurPlayer().currentSprite == 8;
    }

    /**
     * Same value as isAutoLogin().
     */
    public boolean autoLoginSet() {
        return autoLogin;
    }

    public boolean isAutoLogin() {
        return autoLogin;
    }

    public void setAutoLogin(boolean autoLogin) {
        this.autoLogin = autoLogin;
    }
    public static int flag;
}
