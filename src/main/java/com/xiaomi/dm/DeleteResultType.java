/*
 * Gson type token for the ReturnResult with a String payload that delete parses.
 */
package com.xiaomi.dm;

import com.google.gson.reflect.TypeToken;
import com.xiaomi.dm.retrofit.bean.ReturnResult;

class DeleteResultType extends TypeToken<ReturnResult<String>> {
    public DeleteResultType() { }
}
