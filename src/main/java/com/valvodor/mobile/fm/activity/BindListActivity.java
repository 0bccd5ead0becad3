/*
 * Lists every ShareBind service with an icon, name and status, and lets the signed-in user bind or
 * unbind each one. The adapter takes the user's bind-list JSON when it is created and builds one
 * row per ShareBind.values() entry. myStart rebuilds the adapter each time the screen starts, so
 * binds finished in BindActivity show up on return. Tapping a row requires a network. For a bound
 * service the user confirms, the flag is cleared through FmUtil and the rows are rebuilt in place.
 * For an unbound service the tap opens BindActivity with a bind URL carrying the user id and
 * session.
 */
package com.valvodor.mobile.fm.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.valvodor.mobile.fm.activity.base.BaseActivity;
import com.valvodor.mobile.fm.component.ui.CustomOKCancelDialog;
import com.valvodor.mobile.fm.config.ShareBind;
import com.valvodor.mobile.fm.network.NetworkUtil;
import com.valvodor.mobile.fm.util.Constants;
import com.valvodor.mobile.fm.util.FmUtil;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

public class BindListActivity extends BaseActivity{
    private ListView bindLv;
    private BindLvAdapter bindLvAdapter;
    
    @Override
    protected void myCreate(){
        tracker.trackPageView("/bindList");
        setContentView(R.layout.bind_list);
        bindLv = (ListView)findViewById(R.id.bind_list_lv);
    }
    
    @Override
    protected void myStart(){
        // 添加listview的适配器
        bindLvAdapter = new BindLvAdapter();
        bindLv.setAdapter(bindLvAdapter);
    }
    
    private class BindLvAdapter extends BaseAdapter {
        ArrayList<HashMap<String, Object>> list_item = new ArrayList<HashMap<String, Object>>();
        /**
         * Field initializers run before the constructor body, so setListData can already read
         * this.
         */
        JSONObject bind_list = FmApp.getUser_2().getBindList();

        public BindLvAdapter(){
            setListData();
        }
        
        /**
         * Each service needs a boolean in the JSON under its id as a string; a missing or
         * non-boolean entry makes getBoolean throw, and the catch only prints it, so just the rows
         * built so far remain.
         */
        public void setListData(){
            try{
                HashMap<String, Object> map;
                list_item.clear();
                for (ShareBind c : ShareBind.values()) {
                    map = new HashMap<String, Object>();
                    Boolean b = bind_list.getBoolean(String.valueOf(c.getId()));
                    Bitmap bmp = BitmapFactory.decodeResource(getResources(), b ? c.getIcon() : c.getIcon_un());
                    map.put("logo", bmp);
                    map.put("name", c.getDesc());

                    // Bound rows get an empty status, unbound ones a pending-bind label.
                    map.put("status", (b ? "" : "待绑定"));
                    list_item.add(map);
                }
            }catch(Exception e){
                e.printStackTrace();
            }
        }

        
        @Override
        public int getCount() {
            return list_item.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns the position itself, not the row map.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // Inflates a new row on every call without reusing convertView, so each row gets its
            // own listener tied to its position.
            LinearLayout layout = (LinearLayout) LayoutInflater.from(FmApp.getContext()).inflate(R.layout.bind_list_item, null);
            ImageView logo_iv = (ImageView) layout.findViewById(R.id.bind_list_item_logo);
            TextView name_tv = (TextView) layout.findViewById(R.id.bind_list_item_name);
            TextView status_tv = (TextView) layout.findViewById(R.id.bind_list_item_status);
            
            logo_iv.setImageBitmap((Bitmap) (list_item.get(position).get("logo")));
            name_tv.setText(list_item.get(position).get("name").toString());
            status_tv.setText(list_item.get(position).get("status").toString());
            
            // 设置响应
            layout.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View v){
                    try {
                        if ( !NetworkUtil.checkAllNetwork() ) {
                            toast(R.string.network_require);
                        } else {
                            // Position is mapped back to a service by ShareBind.getByPos, while
                            // rows were built in ShareBind.values() order.
                            final ShareBind sb = ShareBind.getByPos(position);

                            if(bind_list.getBoolean(String.valueOf(sb.getId()))){
                                CustomOKCancelDialog dialog = new CustomOKCancelDialog(BindListActivity.this, R.style.noTitleDialog){
                                    @Override
                                    public void btnOKClicked(){
                                        tracker.trackPageView("/unbind/" + sb.toString());
                                        this.dismiss();
                                        
                                        // Steps run in this order: the stored flag is cleared, the
                                        // unbind call is made, then the rows are rebuilt from
                                        // bind_list and redrawn.
                                        FmUtil.updateBindList(sb.getId(), false);
                                        FmUtil.unbind(sb);
                                        bindLvAdapter.setListData();
                                        bindLvAdapter.notifyDataSetChanged();
                                        BindListActivity.this.toastL(R.string.notify_unbind_share);
                                    }
                                    
                                    @Override
                                    public void btnCancelClicked(){
                                        this.dismiss();
                                    }
                                };
                                
                                dialog.msg = buildStr(new String[]{"您确定要解除和 ", sb.getDesc(), " 的绑定吗？"}, 20);

                                dialog.show();
                            }else{
                                String user_id = (FmApp.getUser_2()!=null) ? FmApp.getUser_2().userId : "";
                                // With nobody signed in, the user id and session become empty
                                // strings and the URL keeps the same shape.
                                String args = "?terminal=" + Constants.TERMINAL + "&uid=" + user_id + "&session=" + (FmApp.getUser_2()!=null?FmApp.getUser_2().token:"");
                                // The path takes the fixed number 3, the service's enum name and
                                // the query built above.
                                String url = String.format("http://www.radio.example/user/bind/add/%d/%s/%s", Integer.valueOf(3), sb.toString(), args);
                                tracker.trackPageView("/2bind/" + sb.toString());
                                Intent i = new Intent(BindListActivity.this, BindActivity.class);
                                i.putExtra("url", url);
                                // connect must be the enum name because BindActivity passes it to
                                // ShareBind.valueOf; no from extra is sent, so BindActivity
                                // returns here afterwards.
                                i.putExtra("connect", sb.toString());
                                startActivity(i);
                            }
                            
                        }
                    } catch (Exception e) {
                        // Any exception during the tap is only printed, and nothing further
                        // happens.
                        e.printStackTrace();
                    }
                }
            });
            
            return layout;
        }
        
    }

	@Override
	protected View getRootView() {
		return findViewById(R.id.bind_list_root);
	}
}
