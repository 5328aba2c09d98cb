/*
 * Dagger factory for ItemList, built from DisplayFormats, an ItemSource and a list of items. get()
 * takes one value from each provider per call, in that order, and passes them to newInstance,
 * which returns a new ItemList.
 */
package app.factory;

import java.util.List;

import dagger.internal.Factory;
import javax.inject.Provider;
import model.Item;
import store.ItemSource;

public final class ItemListFactory implements Factory<ItemList> {
    private final Provider<DisplayFormats> displayFormatsProvider;
    private final Provider<ItemSource> itemSourceProvider;
    /**
     * The provided list may hold any Item subtype. Through this type its elements can be read as
     * Item, but nothing except null can be added to it.
     */
    private final Provider<List<? extends Item>> listProvider;

    public ItemListFactory(Provider<DisplayFormats> displayFormatsProvider, Provider<ItemSource> itemSourceProvider,
            Provider<List<? extends Item>> listProvider) {
        this.displayFormatsProvider = displayFormatsProvider;
        this.itemSourceProvider = itemSourceProvider;
        this.listProvider = listProvider;
    }

    public static ItemListFactory create(Provider<DisplayFormats> displayFormats,
            Provider<ItemSource> itemSource, Provider<List<? extends Item>> list) {
        return new ItemListFactory(displayFormats, itemSource, list);
    }

    public static ItemList newInstance(DisplayFormats displayFormats, ItemSource itemSource,
            List<? extends Item> list) {
        return new ItemList(displayFormats, itemSource, list);
    }

    @Override
    public ItemList get() {
        return newInstance(displayFormatsProvider.get(), itemSourceProvider.get(), listProvider.get());
    }
}
