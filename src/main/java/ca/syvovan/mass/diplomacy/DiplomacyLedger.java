package ca.syvovan.mass.diplomacy;

import ca.syvovan.mass.DiplomacyConfig;
import ca.syvovan.mass.diplomacy.alliance.AllianceBuff;
import ca.syvovan.mass.diplomacy.alliance.AllianceTier;
import ca.syvovan.mass.diplomacy.embassy.EmbassyBook;
import ca.syvovan.mass.diplomacy.trade.TradeBook;

import com.minecolonies.api.colony.IColony;
import com.minecolonies.api.colony.buildings.ModBuildings;

import java.util.Collections;
import java.util.EnumSet;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;

import org.jetbrains.annotations.Nullable;

/**
 * Everything diplomacy remembers about a single colony.
 *
 * <p>One ledger exists per colony id, held in {@link ColonyDiplomacy}.
 *
 * <p>Mutators call {@link #onChange} so that changes reach the listener set by
 * {@link #onChange(Runnable)}.
 */
public final class DiplomacyLedger {
  private static final String TAG_NOTORIETY = "notoriety";
  private static final String TAG_FACTION = "faction";
  private static final String TAG_VALUE = "value";
  private static final String TAG_REGISTERED = "registered";
  private static final String TAG_TOWN_HALL = "townHallLevel";
  private static final String TAG_GATEHOUSE = "gatehouse";
  private static final String TAG_HOME = "home";
  private static final String TAG_LAST_DECAY_DAY = "lastDecayDay";
  private static final String TAG_EMBASSY = "embassy";
  private static final String TAG_TRADE = "trade";
  private static final String TAG_TIERS = "tiers";
  private static final String TAG_TIER = "tier";
  private static final String TAG_TOUCHED = "touchedEffects";
  private static final String TAG_LAST_REINFORCEMENT = "lastReinforcement";

  /**
   * Ticks in one Minecraft day; advanceDays divides game time by this, so 50_000 falls on day 2.
   */
  private static final long DAY = 24_000L;

  /**
   * Only positive scores are stored, because set removes an entry that reaches zero. A missing
   * faction therefore means zero.
   */
  private final Map<ResourceLocation, Integer> notoriety = new LinkedHashMap<>();
  private boolean registered;
  private int townHallLevel;
  private boolean gatehouseBuilt;
  @Nullable private ResourceLocation home;
  /**
   * A negative value means the clock has not started; the first advanceDays sets it and charges no
   * decay.
   */
  private long lastDecayDay = -1L;

  private final EmbassyBook embassy = new EmbassyBook();

  private final TradeBook trade = new TradeBook();

  /** The tier each faction was last recorded at; persisted with the ledger. */
  private final Map<ResourceLocation, AllianceTier> tiers = new LinkedHashMap<>();

  /** Effects marked as applied to this colony, and so possibly in need of lifting. */
  private final Set<ResourceLocation> touchedEffects = new HashSet<>();

  /** Game time of the last reinforcement; {@code -1} when never. */
  private long lastReinforcementAt = -1L;

  /** Alliance buffs currently active for this colony. Not persisted. */
  private final EnumSet<AllianceBuff> activeBuffs = EnumSet.noneOf(AllianceBuff.class);

  /** Raid event ids already answered with reinforcements. Not persisted. */
  private final Set<Integer> handledRaids = new HashSet<>();

  /** Raid event ids currently being watched. Not persisted. */
  private final Set<Integer> liveRaids = new HashSet<>();

  /**
   * A no-op default, so mutators can notify safely before a listener has been set.
   */
  private Runnable onChange = () -> {};

  /** Sets the change listener, for this ledger and its embassy and trade books. */
  public void onChange(Runnable listener) {
    this.onChange = listener;
    this.embassy.onChange(listener);
    this.trade.onChange(listener);
  }

  public TradeBook trade() {
    return trade;
  }

  public EmbassyBook embassy() {
    return embassy;
  }

  /** How well {@code faction} thinks of this colony; zero when unknown. */
  public int notoriety(ResourceLocation faction) {
    return notoriety.getOrDefault(faction, 0);
  }

  /** The full roster, for display. Read-only. */
  public Map<ResourceLocation, Integer> notoriety() {
    return Collections.unmodifiableMap(notoriety);
  }

  /**
   * Adds (or removes) notoriety, applying the configured notoriety multiplier.
   *
   * @return the change actually applied after clamping.
   */
  public int add(ResourceLocation faction, int rawAmount) {
    // Math.round rounds halves upward. With a multiplier of 1.5, a raw 3 becomes 5 and a raw -3
    // becomes -4.
    final var scaled = (int) Math.round(rawAmount * DiplomacyConfig.NOTORIETY_MULTIPLIER.get());
    final var before = notoriety(faction);
    // Clamped to [0, NOTORIETY_CAP], so the returned change can be smaller than scaled. With a cap
    // of 100, a score of 95 and +10 scaled, the score becomes 100 and this returns 5.
    final var after = clamp(before + scaled);
    set(faction, after);
    return after - before;
  }

  public void set(ResourceLocation faction, int value) {
    final var clamped = clamp(value);
    // Zero is removed rather than stored, which keeps the map free of zero rows. load applies the
    // same rule when it drops non-positive rows.
    if (clamped == 0) {
      if (notoriety.remove(faction) != null) onChange.run();
      return;
    }
    final var previous = notoriety.put(faction, clamped);
    // Unboxed comparison; the listener fires only when the stored value actually changes.
    if (previous == null || previous != clamped) onChange.run();
  }

  private static int clamp(int value) {
    return Math.max(0, Math.min(DiplomacyConfig.NOTORIETY_CAP.get(), value));
  }

  // ---- Treaty state ---------------------------------------------------------

  /** The tier {@code faction} has earned right now; moves with the scores. */
  public AllianceTier tier(ResourceLocation faction) {
    return AllianceTier.forNotoriety(notoriety(faction));
  }

  /** The tier last recorded for {@code faction}; neutral when none was. */
  public AllianceTier recordedTier(ResourceLocation faction) {
    return tiers.getOrDefault(faction, AllianceTier.NEUTRAL);
  }

  public void recordTier(ResourceLocation faction, AllianceTier tier) {
    final var previous = tiers.put(faction, tier);
    // The first record of any tier notifies, even NEUTRAL, because previous is null.
    if (previous != tier) onChange.run();
  }

  /** Effects currently marked as applied to this colony. */
  public Set<ResourceLocation> touchedEffects() {
    // This is the live set: edits made through it do not notify the listener. Use markTouched for
    // that.
    return touchedEffects;
  }

  public void markTouched(ResourceLocation effect, boolean touched) {
    // add and remove report whether the set changed, so an unchanged set does not notify.
    final var changed = touched ? touchedEffects.add(effect) : touchedEffects.remove(effect);
    if (changed) onChange.run();
  }

  /** The currently active buffs; the returned set is mutable. */
  public EnumSet<AllianceBuff> activeBuffs() {
    return activeBuffs;
  }

  public boolean active(AllianceBuff buff) {
    return activeBuffs.contains(buff);
  }

  /** Raid event ids already answered with reinforcements. See {@link #handledRaids}. */
  public Set<Integer> handledRaids() {
    return handledRaids;
  }

  /** Game time of the last reinforcement, or {@code -1} when there has been none. */
  public long lastReinforcementAt() {
    return lastReinforcementAt;
  }

  public void setLastReinforcementAt(long now) {
    this.lastReinforcementAt = now;
    // Notifies on every call, even when the time is the same.
    onChange.run();
  }

  public boolean registered() {
    return registered;
  }

  public int townHallLevel() {
    return townHallLevel;
  }

  public boolean gatehouseBuilt() {
    return gatehouseBuilt;
  }

  /**
   * The faction whose land this colony stands on as of the last {@link #refresh},
   * or {@code null} when none claims it.
   */
  @Nullable
  public ResourceLocation home() {
    return home;
  }

  /** Whether the colony has met the standing it needs to present itself abroad. */
  public boolean qualifies() {
    // The gatehouse is only checked when REQUIRE_GATEHOUSE is on.
    return townHallLevel >= DiplomacyConfig.TOWN_HALL_LEVEL_GATE.get()
        && (!DiplomacyConfig.REQUIRE_GATEHOUSE.get() || gatehouseBuilt);
  }

  public void register() {
    if (!registered) {
      registered = true;
      onChange.run();
    }
  }

  public void unregister() {
    if (registered) {
      registered = false;
      onChange.run();
    }
  }

  /**
   * Re-reads the town hall level, whether a gatehouse is built, and the home
   * faction, notifying the listener when any of them changed.
   */
  public void refresh(ServerLevel level, IColony colony) {
    final var townHall = colony.getServerBuildingManager().getTownHall();
    // A colony without a town hall counts as level 0.
    final var hallLevel = townHall == null ? 0 : townHall.getBuildingLevel();

    var gate = false;
    for (final var building : colony.getServerBuildingManager().getBuildings().values()) {
      // A gatehouse still at level 0 does not count.
      if (building.getBuildingType() == ModBuildings.gateHouse.get()
          && building.getBuildingLevel() >= 1) {
        gate = true;
        break;
      }
    }

    final var faction = FactionResolver.home(level, colony);

    // One notification covers all three fields, however many of them changed.
    if (hallLevel != townHallLevel || gate != gatehouseBuilt || !Objects.equals(faction, home)) {
      townHallLevel = hallLevel;
      gatehouseBuilt = gate;
      home = faction;
      onChange.run();
    }
  }

  /**
   * Applies notoriety decay for every whole day passed since the last call, and
   * moves the stamp forward to today.
   *
   * @return whole days advanced; {@code 0} on the first call or when no new day
   *     has begun.
   */
  public long advanceDays(long now) {
    // Whole days only; time within a day is dropped by the division.
    final var today = now / DAY;
    if (lastDecayDay < 0) {
      // First sight of this colony: start the clock, charge nothing.
      lastDecayDay = today;
      onChange.run();
      return 0;
    }

    final var perDay = DiplomacyConfig.DECAY_PER_DAY.get();
    final var days = today - lastDecayDay;
    // When the day has not advanced or time went backwards, the stamp is kept and nothing is
    // charged.
    if (days <= 0) return 0;

    // The stamp moves forward even when decay is off, so days passed with decay off are never
    // charged later.
    lastDecayDay = today;
    if (perDay > 0) {
      // Example: 2 per day over 3 days is a loss of 6, which takes a score of 4 to 0 and removes
      // the entry.
      final long loss = perDay * days;
      // Iterates a copy of the keys because set can remove entries mid-loop. Iterating keySet
      // directly would throw ConcurrentModificationException.
      for (final var faction : notoriety.keySet().toArray(new ResourceLocation[0])) {
        set(faction, (int) Math.max(0L, notoriety(faction) - loss));
      }
    }
    // Notifies even without decay, because the stamp itself changed.
    onChange.run();
    return days;
  }

  /** Raid event ids currently being watched for this colony. */
  public Set<Integer> liveRaids() {
    return liveRaids;
  }

  // ---- Persistence ----------------------------------------------------------

  public void save(CompoundTag tag, HolderLookup.Provider registries) {
    final var list = new ListTag();
    for (final var entry : notoriety.entrySet()) {
      final var row = new CompoundTag();
      row.putString(TAG_FACTION, entry.getKey().toString());
      row.putInt(TAG_VALUE, entry.getValue());
      list.add(row);
    }
    tag.put(TAG_NOTORIETY, list);
    tag.putBoolean(TAG_REGISTERED, registered);
    tag.putInt(TAG_TOWN_HALL, townHallLevel);
    tag.putBoolean(TAG_GATEHOUSE, gatehouseBuilt);
    // Written only when present; load reads a missing key as null.
    if (home != null) tag.putString(TAG_HOME, home.toString());
    tag.putLong(TAG_LAST_DECAY_DAY, lastDecayDay);

    final var embassyTag = new CompoundTag();
    embassy.save(embassyTag, registries);
    tag.put(TAG_EMBASSY, embassyTag);

    final var tradeTag = new CompoundTag();
    trade.save(tradeTag);
    tag.put(TAG_TRADE, tradeTag);

    final var tierList = new ListTag();
    for (final var entry : tiers.entrySet()) {
      final var row = new CompoundTag();
      row.putString(TAG_FACTION, entry.getKey().toString());
      // Stored by ordinal, so reordering AllianceTier's constants changes what saved data means.
      row.putInt(TAG_TIER, entry.getValue().ordinal());
      tierList.add(row);
    }
    tag.put(TAG_TIERS, tierList);

    final var touched = new ListTag();
    for (final var effect : touchedEffects) touched.add(StringTag.valueOf(effect.toString()));
    tag.put(TAG_TOUCHED, touched);
    tag.putLong(TAG_LAST_REINFORCEMENT, lastReinforcementAt);
  }

  public void load(CompoundTag tag, HolderLookup.Provider registries) {
    // Each collection is cleared first, so load replaces state rather than merging. Active buffs
    // and the raid sets are not touched here.
    notoriety.clear();
    // A missing list reads as empty.
    for (final var element : tag.getList(TAG_NOTORIETY, Tag.TAG_COMPOUND)) {
      final var row = (CompoundTag) element;
      final var id = ResourceLocation.tryParse(row.getString(TAG_FACTION));
      // Non-positive rows are dropped, keeping the same rule that set enforces.
      if (id != null && row.getInt(TAG_VALUE) > 0) notoriety.put(id, row.getInt(TAG_VALUE));
    }
    registered = tag.getBoolean(TAG_REGISTERED);
    townHallLevel = tag.getInt(TAG_TOWN_HALL);
    gatehouseBuilt = tag.getBoolean(TAG_GATEHOUSE);
    home = tag.contains(TAG_HOME) ? ResourceLocation.tryParse(tag.getString(TAG_HOME)) : null;
    // A missing stamp restarts the clock on the next advanceDays, with no decay charged.
    lastDecayDay = tag.contains(TAG_LAST_DECAY_DAY) ? tag.getLong(TAG_LAST_DECAY_DAY) : -1L;
    embassy.load(tag.getCompound(TAG_EMBASSY), registries);
    trade.load(tag.getCompound(TAG_TRADE));

    // Rows with an unreadable faction id are skipped.
    tiers.clear();
    for (final var element : tag.getList(TAG_TIERS, Tag.TAG_COMPOUND)) {
      final var row = (CompoundTag) element;
      final var id = ResourceLocation.tryParse(row.getString(TAG_FACTION));
      if (id != null) tiers.put(id, AllianceTier.of(row.getInt(TAG_TIER)));
    }

    touchedEffects.clear();
    for (final var element : tag.getList(TAG_TOUCHED, Tag.TAG_STRING)) {
      final var id = ResourceLocation.tryParse(element.getAsString());
      if (id != null) touchedEffects.add(id);
    }
    lastReinforcementAt =
        tag.contains(TAG_LAST_REINFORCEMENT) ? tag.getLong(TAG_LAST_REINFORCEMENT) : -1L;
  }
}
