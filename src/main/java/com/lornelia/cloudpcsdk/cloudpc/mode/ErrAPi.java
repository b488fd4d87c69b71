/*
 * Sends one error report as a form-encoded POST built from a caller-supplied field map; the
 * returned Call<SimpleResult> does nothing until it is executed.
 */
package com.lornelia.cloudpcsdk.cloudpc.mode;

import com.lornelia.cloudpcsdk.cloudpc.bean.SimpleResult;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface ErrAPi {
    /** 上报异常*/
    @FormUrlEncoded
    @POST("api/app/abnormal.php")
    Call<SimpleResult> uploadErr(@FieldMap Map<String,String> paramMap);
}
