/*
 * Single shared registry of per-pair display settings, with one config per CurrencyPair constant.
 * getVisibleConfigs gathers the configs of quoted pairs, falls back to each pair's default index
 * for all of them if any two positions collide, and sorts by position. removeHidden can then drop
 * the ones not shown. Static fields initialize in textual order, so noneConfig and instance both
 * exist before the static block calls reset.
 */
package hk.com.vallania.fx.clicktrade.config;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import app.quote.CurrencyPair;

public class CurrencyPairConfigManager extends AConfigManager<CurrencyPair, CurrencyPairConfig> {
    /**
     * One shared object for CurrencyPair.NONE; createDefault hands out this same instance on every
     * call.
     */
    private static final CurrencyPairConfig noneConfig = new CurrencyPairConfig(CurrencyPair.NONE);
    private static final CurrencyPairConfigManager instance = new CurrencyPairConfigManager();
    static {
        instance.reset();
    }

    private CurrencyPairConfigManager() {
    }

    /**
     * Compares every pair of entries, so n configs take n(n-1)/2 checks; an empty or one-item list
     * counts as unique.
     */
    private boolean hasUniqueIndexes(List<CurrencyPairConfig> configs) {
        for (int first = 0; first < configs.size(); first++) {
            CurrencyPairConfig firstPair = configs.get(first);
            for (int second = first + 1; second < configs.size(); second++) {
                CurrencyPairConfig secondPair = configs.get(second);
                if (firstPair.getIndex() == secondPair.getIndex()) {
                    return false;
                }
            }
        }
        return true;
    }

    public static CurrencyPairConfigManager getInstance() {
        return instance;
    }

    /**
     * Edits the given list in place; hidden entries are collected first so the indexes stay valid
     * while scanning.
     */
    public static void removeHidden(List<CurrencyPairConfig> configs) {
        List<CurrencyPairConfig> configsToBeRemoved = new ArrayList<CurrencyPairConfig>();
        for (int i = 0; i < configs.size(); i++) {
            CurrencyPairConfig config = configs.get(i);
            if (!config.isShown()) {
                configsToBeRemoved.add(configs.get(i));
            }
        }
        configs.removeAll(configsToBeRemoved);
    }

    @Override
    public CurrencyPairConfig createDefault() {
        return noneConfig;
    }

    public List<CurrencyPairConfig> getVisibleConfigs() {
        List<CurrencyPairConfig> configs = new ArrayList<CurrencyPairConfig>();
        // Filters on isQuoted only; hidden configs are still included here.
        for (CurrencyPair pair : getKeys()) {
            if (pair.isQuoted()) {
                configs.add(getConfig(pair));
            }
        }
        // For example, stored positions 0, 2, 2 collide, so every config gets its indexInOrder
        // back, not just the two duplicates.
        if (!hasUniqueIndexes(configs)) {
            for (CurrencyPairConfig current : configs) {
                current.resetIndex();
            }
        }
        Collections.sort(configs, new Comparator<CurrencyPairConfig>() {
            @Override
            public int compare(CurrencyPairConfig lhs, CurrencyPairConfig rhs) {
                return lhs.getIndex() - rhs.getIndex();
            }
        });
        return configs;
    }

    @Override
    public CurrencyPairConfig createConfig(CurrencyPair pair) {
        CurrencyPairConfig config = new CurrencyPairConfig(pair);
        config.reset();
        return config;
    }

    @Override
    public CurrencyPair[] getKeys() {
        return CurrencyPair.values();
    }

    @Override
    public String getPreferenceName() {
        return "CurrencyPair";
    }

}
