package ca.syvovan.mass.bus;

/** The speed tiers of the tiered import and export buses. */
public enum BusTier {

    SUPERCHARGED("supercharged", 480),
    WARP("warp", 65_536);

    /** How often every constant rate bus gets its turn, in ticks. */
    public static final int TICK_INTERVAL = 1;

    /** Number of upgrade slots on a tiered bus. */
    public static final int UPGRADE_SLOTS = 8;

    private final String id;
    private final int operationsPerTick;

    BusTier(String id, int operationsPerTick) {
        this.id = id;
        this.operationsPerTick = operationsPerTick;
    }

    public String importBusId() {
        return id + "_import_bus";
    }

    public String exportBusId() {
        return id + "_export_bus";
    }

    /** How many slot operations each pass performs with this many speed cards. */
    public int operationsPerTick(int speedCards) {
        // Each speed card adds another full base rate: a supercharged bus with 3 cards does 480 ×
        // 4 = 1,920 operations per pass.
        return operationsPerTick * (1 + speedCards);
    }
}
