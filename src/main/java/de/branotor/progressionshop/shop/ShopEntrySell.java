/*
 * Immutable holder for one sell slot: the criteria a player's item must meet, the icon shown in
 * the slot, the amount, the payout, an optional permission, and a flag for tool-tier payout.
 * ShopManager.parseSellEntry builds it with a slot in 0..53, an amount of at least 1 and a payout
 * of at least 0.
 */
package de.branotor.progressionshop.shop;

public final class ShopEntrySell {
    private final int slot;

    private final MatchCriteria match;
    private final ItemSpec icon;

    private final int amount;
    private final long payout;
    private final String permission;

    /**
     * Read from the payoutFromToolTier key. It is false when the key is absent or holds an
     * unrecognised value.
     */
    private final boolean payoutFromToolTier;

    public ShopEntrySell(
            int slot,
            MatchCriteria match,
            ItemSpec icon,
            int amount,
            long payout,
            String permission,
            boolean payoutFromToolTier
    ) {
        this.slot = slot;
        this.match = match;
        this.icon = icon;
        this.amount = amount;
        this.payout = payout;
        this.permission = permission;
        this.payoutFromToolTier = payoutFromToolTier;
    }

    public int getSlot() { return slot; }
    public MatchCriteria getMatch() { return match; }
    public ItemSpec getIcon() { return icon; }
    public int getAmount() { return amount; }
    public long getPayout() { return payout; }
    public String getPermission() { return permission; }
    public boolean isPayoutFromToolTier() { return payoutFromToolTier; }
}
