/*
 * Gson type token that lets pull parse gateway replies as a ReturnResult carrying a Result
 * payload.
 */
package com.xiaomi.dm;

import com.google.gson.reflect.TypeToken;
import com.xiaomi.dm.retrofit.bean.Result;
import com.xiaomi.dm.retrofit.bean.ReturnResult;

class PullResultType extends TypeToken<ReturnResult<Result>> {
    public PullResultType() { }
}
