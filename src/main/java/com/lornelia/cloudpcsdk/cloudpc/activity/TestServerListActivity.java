/*
 * Shows the test servers in a ListView and lets the user switch to a server that is not the
 * default after confirming in a dialog. onCreate inflates the layout and binds the views, then
 * asks the presenter for the server list. The presenter drives the screen back through
 * setServerList, setServerItemDelay, changeServer and sortServerData, which all work on the
 * adapter's data list; getServerData and the re-test button hand that same list back to the
 * presenter. Row clicks arrive through the adapter's onClick(View, int) and button clicks through
 * onClick(View), and both do nothing while FastClickUtil reports a fast click.
 */
package com.lornelia.cloudpcsdk.cloudpc.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.lornelia.cloudpcsdk.R;
import com.lornelia.cloudpcsdk.cloudpc.bean.TestDelayServerData;
import com.lornelia.cloudpcsdk.cloudpc.bean.TestServerInfo;
import com.lornelia.cloudpcsdk.cloudpc.iview.Contract;
import com.lornelia.cloudpcsdk.cloudpc.presenter.TestServerListPresenter;
import com.lornelia.cloudpcsdk.cloudpc.utils.FastClickUtil;
import com.lornelia.cloudpcsdk.cloudpc.wiget.adapter.TestServerAdapter;
import com.lornelia.cloudpcsdk.cloudpc.wiget.dialog.HintDialog;
import com.lornelia.cloudpcsdk.sunmoonlib.view.adapter.CommonAdapter;

import java.util.List;

public class TestServerListActivity extends BActivity<Contract.ITestServerListActView, TestServerListPresenter> implements View.OnClickListener, Contract.ITestServerListActView, CommonAdapter.OnClickListener
{

    private ListView listView;
    private TextView description;
    private TextView descriptionLabel;
    private TestServerAdapter adapter;
    /**
     * Created on the first row click and reused afterwards. Its tag holds the server the user
     * picked last, so the one listener acts on the current choice.
     */
    private HintDialog hintDialog3;

    @Override
    public void onClick(View v, int pos)
    {
        if (!FastClickUtil.isFastClick())
        {
            TestServerInfo serverInfo = (TestServerInfo) v.getTag(R.id.dl_tag_second);
            // A row whose view has no TestServerInfo tag, or the server that is already the
            // default, opens no dialog.
            if (serverInfo != null && !serverInfo.is_default())
            {
                if (hintDialog3 == null)
                {
                    hintDialog3 = new HintDialog(TestServerListActivity.this);
                    hintDialog3.setOnHintBtnClickedListener(new HintDialog.OnHintBtnClickedListener()
                    {
                        @Override
                        public void onHintBtnClicked(int dlgId)
                        {
                            // Only dialog button id 2 switches the server; this listener ignores
                            // any other id.
                            if (dlgId == 2)
                            {
                                // Reads the server from the dialog tag rather than from the
                                // captured serverInfo, because the listener is created once and
                                // would otherwise keep the first server ever clicked.
                                mPresenter.changeServer((TestServerInfo) hintDialog3.getTag());
                            }
                        }
                    });
                }
                // The tag must be set before show(), so that confirming acts on this row and not
                // on an earlier one.
                hintDialog3.setTag(serverInfo);
                hintDialog3.setHint(String.format(getString(R.string.dl_change_server), serverInfo.getTitle()));
                hintDialog3.show();
            }

        }
    }


    /**
     * Binds the views and wires the re-test and charge buttons. It attaches a new adapter before
     * requesting the list, so the presenter's callbacks find the adapter in place.
     */
    private void applyStatusBarStyle()
    {
        listView = (ListView) findViewById(R.id.testServerAct_listView);
        description = (TextView) findViewById(R.id.testServerAct_description);
        descriptionLabel = (TextView) findViewById(R.id.testServerAct_descriptionlabel);
        //重新检测网速
        findViewById(R.id.testServerAct_Retest_NetDelay).setOnClickListener(this);
        //充值
        findViewById(R.id.testServerAct_charge).setOnClickListener(this);

        adapter = new TestServerAdapter(this, this);
        listView.setAdapter(adapter);

        mPresenter.getServerList();// 加载服务器列表
    }

    @Override
    public void changeServer(String serverTag)
    {

        adapter.changeServer(serverTag);
    }

    @Override
    public List<TestServerInfo> getServerData()
    {
        return adapter.getDatas();
    }


    @Override
    public void onClick(View v)
    {
        if (!FastClickUtil.isFastClick())
        {
            if (v.getId() == R.id.testServerAct_Retest_NetDelay)
            {
                // Hands the adapter's current list to the presenter. Per-server results come back
                // one at a time through setServerItemDelay.
                mPresenter.testDelay(adapter.getDatas());
            } else if (v.getId() == R.id.testServerAct_charge)
            {
                WebViewActivity.start(this, getString(R.string.dl_charge), "http://portal.cloudhost.example/alipay.php?mod=addmoney");
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dl_activity_testserver_list);
        applyStatusBarStyle();
    }

    @Override
    public void setServerItemDelay(String serverTag, String delayMs)
    {
        this.adapter.setServerItemDelay(serverTag, delayMs);
    }

    @Override
    public void setServerList(TestDelayServerData data)
    {
        // A null result leaves the list and the labels as they are.
        if (data != null)
        {
            if (data.getExtra() != null)
            {
                // An empty explanation hides both the label and the text. Otherwise only the text
                // is set, and the label keeps the visibility it has in the layout.
                if (TextUtils.isEmpty(data.getExtra().getExplainCon()))
                {
                    descriptionLabel.setVisibility(View.GONE);
                    description.setVisibility(View.GONE);
                } else
                {
                    description.setText(data.getExtra().getExplainCon());
                }
                // The excellent and medium thresholds are set before the data is replaced, so the
                // rows are bound with the new thresholds.
                adapter.setDelayStandardValue(data.getExtra().getExcellent(), data.getExtra().getMedium());
            }
            adapter.setDatas(adapter.sortServerData(data.getData()));
        }
    }

    @Override
    public void sortServerData()
    {
        // Sorts the list already in the adapter again and sets it back, without fetching anything.
        adapter.setDatas(adapter.sortServerData(adapter.getDatas()));
    }

}
