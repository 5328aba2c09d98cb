package app.factory;

import java.util.List;

import dagger.internal.Factory;
import javax.inject.Provider;
import model.Item;
import store.ItemSource;

/**
 * Builds ItemList from display formats, an item source and a list of items.
 */
public final class ItemListFactory implements Factory<ItemList> {
    private final Provider<DisplayFormats> sessionProvider;
    private final Provider<ItemSource> repositoryProvider;
    /**
     * The wildcard allows lists of any Item subtype.
     */
    private final Provider<List<? extends Item>> listProvider;

    public ItemListFactory(Provider<DisplayFormats> sessionProvider, Provider<ItemSource> repositoryProvider,
            Provider<List<? extends Item>> listProvider) {
        this.sessionProvider = sessionProvider;
        this.repositoryProvider = repositoryProvider;
        this.listProvider = listProvider;
    }

    public static ItemListFactory create(Provider<DisplayFormats> session,
            Provider<ItemSource> repository, Provider<List<? extends Item>> list) {
        return new ItemListFactory(session, repository, list);
    }

    /**
     * The list is passed on as given.
     */
    public static ItemList newInstance(DisplayFormats session, ItemSource repository,
            List<? extends Item> list) {
        return new ItemList(session, repository, list);
    }

    /**
     * A new ItemList for each call, asking all three providers each time.
     */
    @Override
    public ItemList get() {
        return newInstance(sessionProvider.get(), repositoryProvider.get(), listProvider.get());
    }
}
