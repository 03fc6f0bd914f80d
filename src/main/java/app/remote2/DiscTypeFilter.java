/*
 * Predicate that keeps AppDiscTypeEnum values whose id shares at least one bit with the mask. For
 * example, mask 6 keeps ids 2 or 4 but not 1.
 */
package app.remote2;

import com.xiaomi.mi_connect_service.constant.AppDiscTypeEnum;

import java.util.function.Predicate;

public final class DiscTypeFilter implements Predicate {

    public final int mask;

    public DiscTypeFilter(final int mask) {
        this.mask = mask;
    }

    @Override
    public final boolean test(final Object o) {
        final int typeMask = this.mask;
        final AppDiscTypeEnum appDiscTypeEnum = (AppDiscTypeEnum) o;
        return (typeMask & appDiscTypeEnum.getId()) != 0;
    }
}
