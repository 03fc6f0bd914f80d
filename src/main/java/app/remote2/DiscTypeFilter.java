package app.remote2;

import com.xiaomi.mi_connect_service.constant.AppDiscTypeEnum;

import java.util.function.Predicate;

public final class DiscTypeFilter implements Predicate {

    public final int mask;

    public DiscTypeFilter(final int n) {
        this.mask = n;
    }

    @Override
    public final boolean test(final Object o) {
        final int f0 = this.mask;
        final AppDiscTypeEnum appDiscTypeEnum = (AppDiscTypeEnum) o;
        return (f0 & appDiscTypeEnum.getId()) != 0;
    }
}
