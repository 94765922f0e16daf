package app.filter.quote;

import app.core.Filter;

public class QuoteFilter implements Filter {
    @Override
    public boolean accept(byte[] data) {
        // Empty data is not quoted; a lone '"' byte passes both checks.
        if (data.length == 0 || data[0] != '"') return false;
        if (data[data.length-1] != '"') return false;
        return true;
    }
}
