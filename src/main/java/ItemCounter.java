/**
 * Snapshots the client state's item count for one type at construction and returns it unchanged
 * afterwards.
 */
public final class ItemCounter extends BaseItem2 {

    private final int count;

    public ItemCounter(final Client client, final int type) {
        super(client);
        this.count = client.getState().getItemCount(type);
    }

    public final int getCount() {
        return this.count;
    }
}
