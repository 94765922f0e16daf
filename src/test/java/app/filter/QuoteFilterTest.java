/*
 * Checks that QuoteFilter accepts "abc" in double quotes but rejects the same text when either
 * quote is missing.
 */
package app.filter;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import app.core.Filter;
import app.filter.quote.QuoteFilter;

import org.junit.Test;

public class QuoteFilterTest {

    @Test
    public void acceptsOnlyQuotedData() {
        Filter filter = new QuoteFilter();
        assertTrue(filter.accept("\"abc\"".getBytes()));
        assertFalse(filter.accept("\"abc".getBytes()));
        assertFalse(filter.accept("abc\"".getBytes()));
    }
}
