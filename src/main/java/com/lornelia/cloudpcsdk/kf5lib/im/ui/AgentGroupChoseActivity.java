/*
 * Screen that lists the agent groups passed in through the intent's "options_list" extra and
 * returns the user's pick as a broadcast. Tapping a row sends the
 * "com.chosen.kf5sdk.SELECT_AGENT_GROUP" action with that group's agent ids under "data_key" and
 * then closes the screen. The return image closes it without sending anything. Custom enter and
 * exit animations are applied around onCreate and finish.
 */
package com.lornelia.cloudpcsdk.kf5lib.im.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.lornelia.cloudpcsdk.R;
import com.lornelia.cloudpcsdk.kf5lib.im.entity.SelectAgentGroupItem;
import com.lornelia.cloudpcsdk.kf5lib.system.base.BaseListAdapter;
import com.lornelia.cloudpcsdk.kf5lib.system.swipeback.BaseSwipeBackActivity;
import com.lornelia.cloudpcsdk.kf5lib.system.widget.RefreshListView;

import java.util.List;

public class AgentGroupChoseActivity extends BaseSwipeBackActivity{

    private ImageView returnButton;
    private RefreshListView listView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        overridePendingTransition(R.anim.kf5_activity_anim_in,R.anim.kf5_anim_stay);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.kf5_activity_agent_group_chose);
        initViews();
    }

    @Override
    public void finish() {
        super.finish();
        // Runs after super.finish so the exit animation replaces the default close transition.
        // Both the return button and a row tap close the screen through here.
        overridePendingTransition(R.anim.kf5_anim_stay,R.anim.kf5_activity_anim_out);
    }

    private void initViews(){
        returnButton = (ImageView) findViewById(R.id.kf5_return_img);
        returnButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });



        listView = (RefreshListView) findViewById(R.id.kf5_select_group_listview);

        // This may be null if the extra is absent, and the adapter receives it unchanged.
        List<SelectAgentGroupItem> data = getIntent().getParcelableArrayListExtra("options_list");

        final AgentGroupAdapter adapter = new AgentGroupAdapter(AgentGroupChoseActivity.this, data);
        listView.setAdapter(adapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                Intent intent = new Intent("com.chosen.kf5sdk.SELECT_AGENT_GROUP");
                // If the lookup or cast throws, the exception is printed and the broadcast is
                // still sent, only without a data_key extra.
                try {
                    // the list view's header row shifts positions by one
                    SelectAgentGroupItem item = (SelectAgentGroupItem) adapter.getItem(position - 1);
                    // A group whose agent ids are null sends the string "[]" instead, so a
                    // resolved item always supplies a string value.
                    intent.putExtra("data_key",item.getAgentIds() != null ? item.getAgentIds() : "[]");
                }catch (Exception e) {
                    e.printStackTrace();
                }

                sendBroadcast(intent);
                finish();
            }
        });
    }

    private class AgentGroupAdapter extends BaseListAdapter<SelectAgentGroupItem>{

        public AgentGroupAdapter(Context mContext, List<SelectAgentGroupItem> data) {
            super(mContext, data);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder vh;
            // Each row is inflated once and its two text views are cached in a ViewHolder tag, so
            // recycled rows skip findViewById.
            if (convertView == null) {
                vh = new ViewHolder();
                convertView = inflateView(R.layout.kf5_select_agent_list_item,parent);
                vh.titleView = (TextView) convertView.findViewById(R.id.kf5_select_group_list_item_title);
                vh.descriptionView = (TextView) convertView.findViewById(R.id.kf5_select_group_list_item_description);

                convertView.setTag(vh);
            }else {
                vh = (ViewHolder) convertView.getTag();
            }

            SelectAgentGroupItem agent = (SelectAgentGroupItem) getItem(position);
            // A null item leaves a recycled row showing the text it held before.
            if (agent != null) {
                vh.descriptionView.setText(agent.getDescription());
                vh.titleView.setText(agent.getTitle());
            }

            return convertView;
        }

        private class ViewHolder{
            TextView titleView;
            TextView descriptionView;
        }
    }
}
