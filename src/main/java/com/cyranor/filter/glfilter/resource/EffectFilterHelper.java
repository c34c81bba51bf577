package com.cyranor.filter.glfilter.resource;

import com.cyranor.filter.glfilter.resource.bean.EffectMimeType;
import com.cyranor.filter.glfilter.resource.bean.EffectType;

/**
 * Which kind an effect id belongs to, by the id ranges of EffectType: the dynamic effects up to
 * TYPE_DEFAULT, the multi-frame effects from TYPE_MULTI_BLUR to TYPE_MULTI_DEFAULT, every other
 * id a colour filter.
 */
public final class EffectFilterHelper {

    private EffectFilterHelper() {
    }

    public static EffectMimeType getEffectTypeById(int id) {
        if (id >= EffectType.TYPE_SOUL_STUFF && id <= EffectType.TYPE_DEFAULT) {
            return EffectMimeType.EFFECT;
        }
        if (id >= EffectType.TYPE_MULTI_BLUR && id <= EffectType.TYPE_MULTI_DEFAULT) {
            return EffectMimeType.MULTIFRAME;
        }
        return EffectMimeType.FILTER;
    }
}
