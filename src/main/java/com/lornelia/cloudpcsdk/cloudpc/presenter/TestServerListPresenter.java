/*
 * Loads the speed-test server list, merges in delays cached from earlier tests, runs latency tests
 * with a progress dialog, and asks the server to switch to a chosen server. A loaded list is
 * merged with the cached delay data by server ID, and the merged list replaces that cache. A delay
 * test updates each row as results arrive. After the last result it writes the view's current list
 * into the cache and has the view re-sort. onCreate must run before any request, since it builds
 * the loading dialog.
 */
package com.lornelia.cloudpcsdk.cloudpc.presenter;

import android.text.TextUtils;

import com.lornelia.cloudpcsdk.R;
import com.lornelia.cloudpcsdk.cloudpc.bean.SimpleResult;
import com.lornelia.cloudpcsdk.cloudpc.bean.TestDelayServerData;
import com.lornelia.cloudpcsdk.cloudpc.bean.TestServerInfo;
import com.lornelia.cloudpcsdk.cloudpc.iview.Contract;
import com.lornelia.cloudpcsdk.cloudpc.mode.RetrofitUtil;
import com.lornelia.cloudpcsdk.cloudpc.utils.CloudPcCache;
import com.lornelia.cloudpcsdk.cloudpc.utils.SPUtils;
import com.lornelia.cloudpcsdk.cloudpc.utils.ServerLatencyTester;
import com.lornelia.cloudpcsdk.cloudpc.utils.SignUtil;
import com.lornelia.cloudpcsdk.cloudpc.utils.StringCodec;
import com.lornelia.cloudpcsdk.cloudpc.wiget.dialog.LoadingDialog;
import com.lornelia.cloudpcsdk.cloudpc.wiget.dialog.TestNetDelayDialog;
import com.lornelia.cloudpcsdk.sunmoonlib.basemvp.BasePresenter;
import com.lornelia.cloudpcsdk.sunmoonlib.util.LogUtil;
import com.lornelia.cloudpcsdk.sunmoonlib.util.NetworkUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Function: 测速服务器列表
 */
public class TestServerListPresenter extends BasePresenter<Contract.ITestServerListActView> implements Contract.ITestServerListActP {

    private LoadingDialog loadingDialog;
    /**
     * Created on the first testDelay call together with delayDialog, then reused for later tests.
     */
    private ServerLatencyTester delayTester;
    private TestNetDelayDialog delayDialog;

    @Override
    public void changeServer(final TestServerInfo info) {
        // A null info is rejected only after the network check, so offline users get the
        // no-network toast even then.
        if (!NetworkUtil.isNetworkAvailable(mView.getContext())) {
            mView.showToast(getString(R.string.dl_no_net));
        } else if (info == null) {
            mView.showToast(getString(R.string.dl_change_server_err));
        } else {
            Map<String, String> map = new HashMap<>();
            String uname = (String) SPUtils.get(mView.getContext(), "UserPhoneNum", "");
            map.put("uname", uname);
            // The request carries the stored phone number and the chosen server ID, and is signed
            // before "auth" is added.
            map.put("idc_id", info.getId());
            String sign = SignUtil.sign(map);
            String auth = StringCodec.md5(sign);
            map.put("auth", auth);
            loadingDialog.show();
            Call<SimpleResult> call = RetrofitUtil.createApi().changeServer(map);
            call.enqueue(new Callback<SimpleResult>() {
                @Override
                public void onResponse(Call<SimpleResult> call, Response<SimpleResult> response) {
                    loadingDialog.dismiss();
                    if(response.isSuccessful() && null !=response.body()){
                        if(response.body().isSuccess()){
                            // The view receives the new server ID only when both the HTTP call and
                            // the result body succeed. Every other outcome shows the change-failed
                            // toast.
                            mView.changeServer(info.getId());
                            mView.showToast(getString(R.string.dl_change_server_succ));
                        }else{
                            mView.showToast(getString(R.string.dl_change_server_err));
                        }
                    }else{
                        mView.showToast(getString(R.string.dl_change_server_err));
                    }
                }

                @Override
                public void onFailure(Call<SimpleResult> call, Throwable t) {
                    loadingDialog.dismiss();
                    mView.showToast(getString(R.string.dl_net_timeOut));
                }
            });
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        loadingDialog = new LoadingDialog(mView.getContext());
    }

    @Override
    public void getServerList() {//获取全部服务器列表
        Map<String, String> map = new HashMap<>();
        String uname = (String) SPUtils.get(mView.getContext(), "UserPhoneNum", "");
        map.put("uname", uname);
        String sign = SignUtil.sign(map);
        String auth = StringCodec.md5(sign);
        map.put("auth", auth);

        loadingDialog.show();
        Call<TestDelayServerData> call = RetrofitUtil.createApi().getServerList(map);
        call.enqueue(new Callback<TestDelayServerData>() {
            @Override
            public void onResponse(Call<TestDelayServerData> call, Response<TestDelayServerData> response) {
                loadingDialog.dismiss();
                if(response.isSuccessful() && null !=response.body()){
                    TestDelayServerData serverData = response.body();
                    if(serverData.isSuccess()){
                        // 如果缓存的数据和最新数据ID相同，就复用缓存数据的延迟显示
                        applyDelays(serverData);
                    }else{
                        mView.showToast(serverData.getMsg());
                    }
                }else{
                    mView.showToast(getString(R.string.dl_server_err));
                }
            }

            @Override
            public void onFailure(Call<TestDelayServerData> call, Throwable t) {
                loadingDialog.dismiss();
                mView.showToast(getString(R.string.dl_net_timeOut));
            }

            // For each new server with a non-empty ID, the cached list is scanned from its end.
            // The first cached entry with a matching ID lends its delay and is removed, so each
            // cached entry is used at most once. Example: new [A, B, A] against cache [A(30),
            // B(50)] gives A=30 and B=50, while the second A keeps the delay the response carried.
            // Servers with no match also keep the response's delay.
            private void applyDelays(TestDelayServerData serverData) {
                if (serverData.getData() != null) {
                    TestDelayServerData cacheData = CloudPcCache.getDelayData();
                    if (cacheData != null && cacheData.getData() != null) {
                        for (TestServerInfo info : serverData.getData()) {
                            if (info != null && !TextUtils.isEmpty(info.getId())) {
                                for (int i = cacheData.getData().size() - 1; i >= 0; i--) {
                                    TestServerInfo cacheInfo = cacheData.getData().get(i);
                                    if (cacheInfo != null && info.getId().equals(cacheInfo.getId())) {
                                        info.setDelay(cacheInfo.getDelay());
                                        cacheData.getData().remove(i);
                                        break;
                                    }
                                }
                            }
                        }
                    }

                    // The merged list is saved whether or not a cache existed. A null data list
                    // skips both the view update and the save.
                    mView.setServerList(serverData);
                    CloudPcCache.saveTestDelayData(serverData);
                }
            }
        });
    }

    @Override
    public void testDelay(List<TestServerInfo> infoList) {
        // Null or empty lists return before the tester, the dialog or a listener is touched.
        if (infoList == null || infoList.size() == 0) {
            return;
        }

        final int cloudPcCount = infoList.size();
        if (delayTester == null) {
            delayTester = new ServerLatencyTester();
            delayDialog = new TestNetDelayDialog(mView.getContext());
        }
        delayTester.setServers(infoList);
        // Each call sets a new listener, so testedCount starts again at 0 for every test run.
        delayTester.setListener(new ServerLatencyTester.ServerTestListener() {
            int testedCount = 0;

            @Override
            public void onServerTested(TestServerInfo info) {
                // Null results neither advance the count nor update the progress.
                if (info != null) {
                    LogUtil.d("ming", "delay" + info.getDelay());
                    testedCount++;
                    // This uses integer division. With 3 servers len is 33, so progress goes 33,
                    // 66, 99 and never reaches 100, and the testedCount check closes the dialog.
                    // With 4 servers it goes 25, 50, 75, 100.
                    int len = 100 / cloudPcCount;
                    int pro = testedCount * len;
                    delayDialog.setProgress(pro);
                    //更新列表项
                    mView.setServerItemDelay(info.getId(), info.getDelay());
                    if (pro == 100 || testedCount == cloudPcCount) {
                        delayDialog.dismiss();

                        // The cache is updated only if one already exists. Its data is replaced by
                        // the view's current list, which holds the delays just set per row.
                        TestDelayServerData cache = CloudPcCache.getDelayData();
                        if (cache != null) {
                            //更新缓存
                            cache.setData(mView.getServerData());
                            CloudPcCache.saveTestDelayData(cache);
                        }
                        mView.sortServerData();//重新排序
                    }
                }
            }
        });
        // Tests start before the dialog is shown, and the same dialog instance serves every run.
        delayTester.startTests();
        delayDialog.show();
    }
}
