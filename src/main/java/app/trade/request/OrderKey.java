/*
 * Sortable key pairing a currency pair with an index string. create resolves the pair from its
 * code and returns null for a NONE pair. Ordering is by pair ordinal, then by index text, and
 * equals and hashCode use the same two fields.
 */
package app.trade.request;

import app.quote.CurrencyPair;

public class OrderKey implements Comparable<OrderKey> {

    private final CurrencyPair type;

    private final String value;

    private OrderKey(final CurrencyPair type, final String value) {
        this.type = type;
        this.value = value;
    }

    public static OrderKey create(final String currencyPairCode, final String shubetsuNumber, final String index) {
        final CurrencyPair type = CurrencyPair.fromCode(currencyPairCode);
        // A NONE pair yields no key, so callers must handle a null return.
        if (type == CurrencyPair.NONE) {
            return null;
        }
        return new OrderKey(type, index);
    }

    @Override
    public int compareTo(final OrderKey another) {
        if (this.type == another.type) {
            // Indexes compare as text, so "10" sorts before "9".
            return this.value.compareTo(another.value);
        } else {
            // Ordinals are non-negative, so this difference cannot overflow.
            return this.type.ordinal() - another.type.ordinal();
        }
    }

    public CurrencyPair getType() {
        return this.type;
    }

    @Override
    public boolean equals(final Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        // Equal keys have the same pair and equal index, which matches compareTo returning 0 for
        // non-null indexes.
        final OrderKey other = (OrderKey) obj;
        if (this.type != other.type) {
            return false;
        }
        if (this.value == null) {
            if (other.value != null) {
                return false;
            }
        } else if (!this.value.equals(other.value)) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((this.type == null) ? 0 : this.type.hashCode());
        result = prime * result + ((this.value == null) ? 0 : this.value.hashCode());
        return result;
    }

}
