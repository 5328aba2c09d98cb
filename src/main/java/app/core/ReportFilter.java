/*
 * Defines a one-method predicate that decides whether a message is reported. The nested
 * ReportFilters holder exposes two fixed filters, one returning true and one returning false for
 * every message.
 */
package app.core;

public interface ReportFilter {

    boolean report(String message);

    ReportFilters FILTERS = ReportFilters.instance;

    /**
     * Shared filters that accept or reject every message.
     */
    final class ReportFilters {

        private static final ReportFilter ACCEPT_ALL = s -> accept(s);
        private static final ReportFilter REJECT_ALL = s -> reject(s);
        /**
         * Created eagerly as the only instance, since the constructor is private, and exposed
         * through the interface constant FILTERS.
         */
        static final ReportFilters instance = new ReportFilters();

        public final ReportFilter getRejectAll() {
            return REJECT_ALL;
        }

        public final ReportFilter getAcceptAll() {
            return ACCEPT_ALL;
        }

        private static boolean reject(String message) {
            return false;
        }

        private static boolean accept(String message) {
            return true;
        }

        private ReportFilters() {
        }
    }
}
