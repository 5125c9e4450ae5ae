/*
 * Provides a shared screen frame for the app's activities: a top bar, a weighted main area and a
 * bottom tab grid, plus a pop-up settings menu. onCreate calls initView, which builds and stores
 * the three bar views in fields, then wires the footer grid and its six tab callbacks. The menu
 * dialog handles about, user name, password, upgrade check, a signed donation payment and exit;
 * payment results come back through mHandler. Subclasses fill mainView and use the paging fields,
 * the loading footer and mainHandler to load lists page by page and report timeouts from any
 * thread.
 */
package com.x25.cn.WhatAFuckingDay;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.x25.cn.WhatAFuckingDay.alipay.BaseHelper;
import com.x25.cn.WhatAFuckingDay.alipay.Keys;
import com.x25.cn.WhatAFuckingDay.alipay.MobileSecurePayHelper;
import com.x25.cn.WhatAFuckingDay.alipay.MobileSecurePayer;
import com.x25.cn.WhatAFuckingDay.alipay.Rsa;
import com.x25.cn.WhatAFuckingDay.util.SharedPreferencesUtil;

import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Random;

public abstract class BaseActivity extends Activity {
	
	private Context context;
	
	protected RelativeLayout topBarView = null;
	protected RelativeLayout bottomBarView = null;
	
	protected LinearLayout mainView = null;
	
	protected ImageView topBar_leftButton;
	protected TextView topBar_centerView;
	protected Button topBar_rightButton;
	
    protected GridView footerGridView;
    /**
     * Tab icons, in the same order as footerTitles and the onItemClick switch (0 home … 5 more);
     * setCurrentTab overwrites single slots with "_select" drawables in place.
     */
    private int[] footerImages = new int[] { R.drawable.home,R.drawable.list, R.drawable.hot, R.drawable.my, R.drawable.app, R.drawable.more};  
    private String[] footerTitles;
    private String[] menuTexts;
    
	protected GridView menuGrid;
	/**
	 * Menu icons, paired by index with menuTexts built in onCreate; both arrays must keep the same
	 * length and order as the switch in showMenuDialog.
	 */
	private int[] menuImages = new int[] { R.drawable.about, R.drawable.user, R.drawable.password,R.drawable.update, R.drawable.donate, R.drawable.exit };
	protected View menuView;
	protected AlertDialog menuDialog;
	protected View loadingView;
	/**
	 * Message codes for mainHandler, sent through showTimeout and showDownloading.
	 */
	public static final int TIME_OUT_CODE = 20;
	public static final int DOWNLOADING_CODE = 30;
	public SharedPreferencesUtil util;

	/**
	 * Paging window for subclasses: offset is the first row to request and limit the page size;
	 * nextPage and resetPage move them.
	 */
	protected int offset = 0;
	protected int limit = 7;
	protected boolean loading = false;   //是否正在加载一页
	
	/**
	 * The single payment progress dialog; closeProgress dismisses it and clears the field before a
	 * new one is shown.
	 */
	private ProgressDialog mProgress =  null;
	
@Override
	protected void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	
		// Kept so that anonymous listeners below can reach the activity as a Context without
		// writing BaseActivity.this.
		context = this;
    	util = new SharedPreferencesUtil(this);
    	
    	// initView must run first: it creates topBarView, mainView, bottomBarView and the top bar
    	// widgets that every following line uses.
    	try{
        	this.initView();
		} catch (Exception e) {
			e.printStackTrace();
		
		}
    	
    	// The footer layout has to be in the view tree before findViewById below can locate
    	// footerGridView inside it.
    	bottomBarView.addView(LayoutInflater.from(this).inflate(R.layout.footer_item, null));
    	mainView.setBackgroundResource(R.drawable.bg);
    	this.setHeaderTitle(getString(R.string.app_full_name));
    	
    	topBar_rightButton.setText(R.string.post);
    	topBar_rightButton.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v){
				onHomeButtonClick();
			}
		});
    	
    	
        footerGridView = (GridView) findViewById(R.id.footerGridView);
        // One column per icon puts all six tabs in a single row.
        footerGridView.setNumColumns(footerImages.length);
        footerGridView.setGravity(Gravity.CENTER);
        footerTitles = new String[]{
        		getResources().getString(R.string.home),
        		getResources().getString(R.string.list),
        		getResources().getString(R.string.hot),
        		getResources().getString(R.string.my),
        		getResources().getString(R.string.app),
        		getResources().getString(R.string.more)
        };

        footerGridView.setAdapter(getTabAdapter(footerImages,footerTitles));  
        footerGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {  
  
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {    
                // Positions match footerImages and footerTitles; for example tapping the fourth
                // cell (position 3) opens the password check in onMyButtonClick.
                switch(position){
	                case 0 : onHomeButtonClick();break;
	                case 1 : onListButtonClick();break;
	                case 2 : onHotButtonClick();break;
	                case 3 : onMyButtonClick();break;
	                case 4 : onAppButtonClick();break;
	                case 5 : onMoreButtonClick();break;
                }
    			
            }
        });  
        
        menuTexts = new String[]{
        		getString(R.string.aboutButton),
        		getString(R.string.usernameButton),
        		getString(R.string.passwordButton),
        		getString(R.string.checkUpdateButton),
        		getString(R.string.donateButton),
        		getString(R.string.exitButton),
        };
        topBar_rightButton.setVisibility(View.GONE);
    }
	
	/**
	 * Picks which footer slot shows its highlighted icon, then rebuilds the adapter so the grid
	 * redraws. Each call swaps only one slot in the shared array and earlier swaps stay; only
	 * "nomore" restores slot 5 to its plain icon. Any other value highlights home.
	 */
	public void setCurrentTab(String tab){
		if(tab == "list"){
			footerImages[1] = R.drawable.list_select;
		}else if(tab == "hot"){
			footerImages[2] = R.drawable.hot_select;
		}else if(tab == "my"){
			footerImages[3] = R.drawable.my_select;
		}else if(tab == "app"){
			footerImages[4] = R.drawable.app_select;
		}else if(tab == "more"){
			footerImages[5] = R.drawable.more_select;
		}else if(tab == "nomore"){
			footerImages[5] = R.drawable.more;
		}
		else{
			footerImages[0] = R.drawable.home_select;
		}
		footerGridView.setAdapter(getTabAdapter(footerImages,footerTitles)); 
	}
	
    /**
     * Builds a fresh menu dialog on each call and marks the More tab as current while it is open.
     */
    public void showMenuDialog(){
    	setCurrentTab("more");
        menuView = LayoutInflater.from(this).inflate(R.layout.menu_gridview, null);
        menuDialog = new AlertDialog.Builder(this).create();  
        menuDialog.setView(menuView);  
        // Runs for every key event the dialog gets; the menu key closes it, and each event resets
        // the More tab highlight. Returning false lets the dialog still handle keys such as back
        // itself.
        menuDialog.setOnKeyListener(new DialogInterface.OnKeyListener(){
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {
				if(keyCode == KeyEvent.KEYCODE_MENU){
					dialog.dismiss();
				}
				setCurrentTab("nomore");
				return false;
			}
        });
        menuGrid = (GridView) menuView.findViewById(R.id.menuGridview);
        menuGrid.setAdapter(getMenuAdapter(menuTexts,menuImages));  
        menuGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {  
  
            public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {  
            	// Positions follow menuTexts: 0 about, 1 user name, 2 password, 3 upgrade check, 4
            	// donate, 5 exit.
            	switch(position){
            		case 0:{
            			new AlertDialog.Builder(BaseActivity.this).setTitle(R.string.aboutButton).setMessage(R.string.about_msg).setPositiveButton(R.string.sureButton, new DialogInterface.OnClickListener(){ 
                    		public void onClick(DialogInterface dialoginterface, int i){ 
                    			
                    		} 
        				}).show();
            			break;
            		}
            		case 1:{
            			final String author = util.get("author");
                		final int renzheng = util.getInt("renzheng");
                		// A stored "renzheng" of 1 shows the saved name read-only with a button
                		// that runs Global.checkUser; any other value opens an editable name
                		// field.
                		if(renzheng == 1){
                			new AlertDialog.Builder(BaseActivity.this).setTitle(R.string.settingTitleOk).setMessage(context.getResources().getString(R.string.settingName) + author + context.getResources().getString(R.string.settingMsgOk)).setPositiveButton(R.string.userButton, new DialogInterface.OnClickListener(){ 
                        		public void onClick(DialogInterface dialoginterface, int i){ 
                        			Global.checkUser(context);
                        		} 
                			}).show();
                		}else{
                			final EditText edit = new EditText(BaseActivity.this);
                			edit.setText(author);
                			edit.setGravity(Gravity.CENTER);
                			FrameLayout fl = new FrameLayout(context);
                			fl.setPadding(10, 10, 10, 10);
                			fl.addView(edit, new FrameLayout.LayoutParams(
                			        LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                			new AlertDialog.Builder(BaseActivity.this).setTitle(R.string.settingTitle).setView(fl).setPositiveButton(R.string.sureButton, new DialogInterface.OnClickListener(){ 
                        		public void onClick(DialogInterface dialoginterface, int i){ 
                        			try {
            							// The server call comes first, so if it throws the local
            							// "author" value and the success toast are skipped.
            							Api.setUserName(Global.getMID(context), edit.getText().toString());
            							util.set("author", edit.getText().toString());
            							Toast.makeText(context, R.string.settingSucc, Toast.LENGTH_LONG).show();
            						} catch (Exception e) {
            							e.printStackTrace();
            						}
                        		} 
                			}).setNegativeButton(R.string.userButton,  new DialogInterface.OnClickListener() { 

                                 public void onClick(DialogInterface dialog, int whichButton) {
                                Global.checkUser(context);
                                 } 
                			}).show();
                		}
            			break;
            		}
            		case 2:{
            	        View view;
            			LayoutInflater inflater = LayoutInflater.from(BaseActivity.this);     
            			view = inflater.inflate(R.layout.password, null);
            			final CheckBox isLocaleView = (CheckBox)view.findViewById(R.id.isLocale);
            			final CheckBox isPassView = (CheckBox)view.findViewById(R.id.ispass);
            			final EditText oldPassView = (EditText)view.findViewById(R.id.oldpass);
            			final EditText newPassView = (EditText)view.findViewById(R.id.newpass);
            			// The stored int 1 means checked; any other value, including a missing
            			// one, means unchecked.
            			int isLocale = util.getInt("isLocale");
            			isLocaleView.setChecked(isLocale == 1);
            			isLocaleView.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){
							public void onCheckedChanged(
									CompoundButton buttonView, boolean isChecked) {
								int isLocaleNew = 0;
								if(isChecked){
									isLocaleNew = 1;
								}
								try {
									// Remote update first, then local; a failed remote call leaves
									// the stored flag unchanged.
									Api.setIsLocale(Global.getMID(context), isLocaleNew);
									util.set("isLocale", isLocaleNew);
									
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
            			});
            			// isPass and oldPass are read once when the dialog opens, so the listeners
            			// below compare against these values even after the preference changes.
            			final int isPass = util.getInt("isPass");
            			final String oldPass = util.get("password");
            			isPassView.setChecked(isPass == 1);
            			// With the password on but none stored yet, only the new-password field is
            			// shown; with it off both fields are hidden.
            			if(isPass == 1){
            				if(oldPass.length() < 1){
            					oldPassView.setVisibility(LinearLayout.GONE);
            				}
            			}else{
            				oldPassView.setVisibility(LinearLayout.GONE);
            				newPassView.setVisibility(LinearLayout.GONE);
            			}
            			isPassView.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){
							public void onCheckedChanged(
									CompoundButton buttonView, boolean isChecked) {
								if(isChecked){
									util.set("isPass", 1);
									if(oldPass.length() < 1){
										oldPassView.setVisibility(LinearLayout.GONE);
	            					}else{
	            						oldPassView.setVisibility(LinearLayout.VISIBLE);
	            					}
									newPassView.setVisibility(LinearLayout.VISIBLE);
								}else{
									// If the password was already on when the dialog opened, the
									// old-password field must match before the flag is cleared; if
									// it was only switched on in this dialog, it is cleared at
									// once.
									if(isPass == 1){
										if(oldPass.equals(oldPassView.getText().toString())){
											util.set("isPass", 0);
											oldPassView.setVisibility(LinearLayout.GONE);
				            				newPassView.setVisibility(LinearLayout.GONE);
										}else{
											// Turning the password off needs the old password
											isPassView.setChecked(true);
											Toast.makeText(context, "请输入正确的旧密码，才能取消密码！", Toast.LENGTH_LONG).show();
										}
									}else{
	            						util.set("isPass", 0);
	            						oldPassView.setVisibility(LinearLayout.GONE);
	            						newPassView.setVisibility(LinearLayout.GONE);
	            					}
								}
							}
            			});
            			new AlertDialog.Builder(BaseActivity.this).setTitle(R.string.passwordSetting).setView(view).setPositiveButton(R.string.sureButton, new DialogInterface.OnClickListener(){ 
    		                     public void onClick(DialogInterface dialoginterface, int i){ 
    		                         try {
    		                        	// Reads the current preference, not the captured isPass,
    		                        	// so this reflects the checkbox changes made in this
    		                        	// dialog. Example: no stored password, old field hidden
    		                        	// and empty, so "" equals "" and the new password is
    		                        	// saved.
    		                        	if(util.getInt("isPass") == 1){
		            						if(oldPass.equals(oldPassView.getText().toString())){
		            							util.set("password", newPassView.getText().toString());
		            							Toast.makeText(context, R.string.settingSucc, Toast.LENGTH_LONG).show();
		            						}else{
		            							Toast.makeText(context, R.string.passwordSettingFail, Toast.LENGTH_LONG).show();
		            						}
		            					}else{
		            						Toast.makeText(context, R.string.settingSucc, Toast.LENGTH_LONG).show();
		            					}
    		                             
    		                         } catch (Exception e) {
    		                             e.printStackTrace();
    		                         }
    		                     } 
            			}).show();
            			break;
            		}
            		case 3:{
            			Global.checkUpgrade(context);
            			break;
            		}
            		case 4:{
            			
            			// Donation only starts when detectMobile_sp returns true; otherwise the
            			// tap does nothing beyond closing the menu.
            			MobileSecurePayHelper mspHelper = new MobileSecurePayHelper(context);
    	        		boolean isMobile_spExist = mspHelper.detectMobile_sp();
    	        		if (isMobile_spExist) {
    	        			try{
    		    				String outTradeNo = getOutTradeNo();
    		            		// The trade number is reported to the server before the order is
    		            		// built; if that call throws, the catch shows the failure toast
    		            		// and no payment starts.
    		            		Api.donatePay(Global.getMID(context), outTradeNo);
    		            		String orderInfo = getOrderInfo(outTradeNo);
    		            		String signType = "sign_type=\"RSA\"";
    		            		// The order string is signed as built, then the signature is
    		            		// URL-encoded and appended with sign_type as quoted key=value
    		            		// pairs.
    		            		String strsign = sign(signType, orderInfo );
    		    				strsign = URLEncoder.encode(strsign);
    		            		
    		    				String info = orderInfo + "&sign=" + "\"" + strsign + "\"" + "&" + "sign_type=" + "\"" + "RSA" + "\"";
    		            	    	
    		            	    MobileSecurePayer msp = new MobileSecurePayer();
    		            	    // The result is delivered later to mHandler with what = 1; a true
    		            	    // return means the payment started, so a progress dialog is shown
    		            	    // until that message arrives.
    		            	    boolean bRet = msp.pay(info, mHandler, 1, BaseActivity.this);
    		            	    if(bRet){
    							    	
    		            	    	closeProgress();
    								mProgress = BaseHelper.showProgress(context, null, "正在支付...", false, true);
    								
    		            	    }
    	        			}catch(Exception e){
    	            			Toast.makeText(context, R.string.remote_call_failed, Toast.LENGTH_SHORT).show();
    	            		}
    	        			
    			        }
            			break;
            		}
            		case 5:{
            			exitApp();
            			break;
            		}
            	}
            	// Runs after every item, so the menu always closes and the More highlight is
            	// cleared.
            	menuDialog.dismiss();
            	setCurrentTab("nomore");
            }  
        });  
        menuDialog.show();  
    }
    
    /**
     * Safe to call repeatedly: once dismissed the field is null and later calls do nothing;
     * dismiss errors are only printed.
     */
    public void closeProgress() {
		try {
			if (mProgress != null) {
				mProgress.dismiss();
				mProgress = null;
				
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
    /**
     * Receives payment results posted by MobileSecurePayer; only what = 1 is handled, and any
     * parse error is printed instead of thrown.
     */
    private Handler mHandler = new Handler(){

		public void handleMessage(Message msg) {
			try {
				
				String strRet = (String)msg.obj;

				switch (msg.what) {
				case 1: {
					closeProgress();
					
					// Shows the memo part of the payment result
					String tradeStatus = "memo=";
					// Takes the text between "memo=" and ";result=". Example:
					// "resultStatus={9000};memo={done};result={…}" yields "{done}".
					int imemoStart = strRet.indexOf("memo=");
					imemoStart += tradeStatus.length();
					int imemoEnd = strRet.indexOf(";result=");
					tradeStatus = strRet.substring(imemoStart, imemoEnd);
					
					BaseHelper.showDialog(BaseActivity.this, "提示", 
							tradeStatus, 
							R.drawable.icon);
					
					
				}
				break;
				}

	           
				
			super.handleMessage(msg);
			} catch (Exception e2) {
				e2.printStackTrace();
			}
		}

	};
    
    /**
     * Builds the unsigned order as quoted key=value pairs joined by "&": partner and seller from
     * string resources, the given trade number, a fixed subject, body, total_fee of "2" and a
     * notify URL; sign signs this exact string.
     */
    protected String getOrderInfo(String outTradeNo){
    	String orderInfo = "partner=" + "\"" + getString(R.string.partner) + "\"";
    			
    	orderInfo += "&";
    	orderInfo += "seller=" + "\"" + getString(R.string.seller) + "\"";

    	orderInfo += "&";
    	orderInfo += "out_trade_no=" + "\"" + outTradeNo + "\"";

    	orderInfo += "&";
    	orderInfo += "subject=" + "\"" + "捐赠 - 浮点" + "\"";

    	orderInfo += "&";
    	orderInfo += "body=" + "\"" + "您的支持是我们发展的动力！" + "\"";

    	orderInfo += "&";
    	orderInfo += "total_fee=" + "\"" + "2" + "\"";

    	orderInfo += "&";
    	orderInfo += "notify_url=" + "\"" + "http://notify.example/alipay_notify.php" + "\"";

    	
    	return orderInfo;
    }
    
    /**
     * Forms a 15-character order number from a 10-character MMddHHmmss timestamp followed by the
     * leading digits of a random int. Example: "0312143005" + "123456789" gives "031214300512345";
     * a negative int adds its minus sign.
     */
    protected String getOutTradeNo() {
		SimpleDateFormat format = new SimpleDateFormat("MMddHHmmss");
		Date date = new Date();
		String strKey = format.format(date); 
		
		Random r = new Random();
		strKey = strKey + r.nextInt();
		strKey = strKey.substring(0, 15);
		return strKey;
	}
    
    /**
     * Only signs when the type text contains "RSA", using Keys.privateKey_Rsa; any other type
     * returns null.
     */
    protected String sign(String signType, String content) {
		String sign = null;
		
		if(signType.indexOf("RSA") >= 0) {
			sign = Rsa.sign(content, Keys.privateKey_Rsa);
		}
		
		return sign;
	}
    
    protected void exitApp(){
    	// On SDK level 8 (FROYO) it sends the user to the home screen and ends the process; if
    	// that throws, or on any other level, it uses restartPackage and finishes this activity.
    	int SDK_VERSION = Build.VERSION.SDK_INT;
    	ActivityManager manager = (ActivityManager)getSystemService(ACTIVITY_SERVICE);
    	if(SDK_VERSION == Build.VERSION_CODES.FROYO){
    		try{
    			Intent startMain = new Intent(Intent.ACTION_MAIN); 
		        startMain.addCategory(Intent.CATEGORY_HOME);
		        startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		        startActivity(startMain);
		        System.exit(0); 
    		}catch(Exception e){
    			manager.restartPackage(getPackageName());
    			finish();
    		}
    	}else{
    		manager.restartPackage(getPackageName());
    		finish();
    	}
    }
    
    /**
     * Builds one map per icon, keyed to the imageItem and imageTitle views in footer_item_item.
     * The loop runs over the image array, so the titles array must be at least as long.
     */
    protected SimpleAdapter getTabAdapter(int[] imageResourceArray,String[] titlesResourceArray){
    	ArrayList<HashMap<String, Object>> data = new ArrayList<HashMap<String, Object>>();  
        
        for(int i=0; i<imageResourceArray.length; i++){  
            HashMap<String, Object> map = new HashMap<String, Object>();  
            map.put("imageItem", imageResourceArray[i]);  
            map.put("imageTitle", titlesResourceArray[i]);  
            data.add(map);  
        }  
          
        SimpleAdapter simpleAdapter            
            = new SimpleAdapter(this,data,R.layout.footer_item_item,new String[]{"imageItem","imageTitle"},new int[]{R.id.imageItem,R.id.imageTitle});  
        return simpleAdapter;
    }
    
    /**
     * Same scheme as getTabAdapter for the menu_item layout; the loop runs over the image array,
     * so the text array must be at least as long.
     */
    protected SimpleAdapter getMenuAdapter(String[] textResourceArray,int[] imageResourceArray){
    	ArrayList<HashMap<String, Object>> data = new ArrayList<HashMap<String, Object>>();  
        
        for(int i=0; i<imageResourceArray.length; i++){  
            HashMap<String, Object> map = new HashMap<String, Object>();  
            map.put("imageItem", imageResourceArray[i]);  
            map.put("textItem", textResourceArray[i]);  
            data.add(map);  
        }  
          
        SimpleAdapter simpleAdapter            
            = new SimpleAdapter(this,data,R.layout.menu_item,new String[]{"imageItem","textItem"},new int[]{R.id.imageItem,R.id.textItem});  
        return simpleAdapter;
    }
    
    /**
     * Home is the only tab that also finishes the current activity; CLEAR_TOP reuses a
     * MainActivity already in the stack and drops activities above it.
     */
    public void onHomeButtonClick() {
    	Intent intent = new Intent(this, MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }
    
    public void onListButtonClick() {
    	Intent intent = new Intent(this, ListActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }
    
    public void onHotButtonClick() {
    	Intent intent = new Intent(this, HotActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }
    
    /**
     * When the stored "isPass" is 1, the typed text must equal the stored "password" before
     * MyActivity opens; otherwise a toast is shown and nothing opens.
     */
    public void onMyButtonClick() {
    	int isPass = util.getInt("isPass");
    	final String password = util.get("password");
    	if(isPass == 1){
    		LinearLayout ly = new LinearLayout(this);
			ly.setPadding(10, 10, 10, 10);
			final EditText passText = new EditText(this);
			passText.setHint("请输入密码");
			ly.addView(passText, new LinearLayout.LayoutParams(
	        LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
			new AlertDialog.Builder(this).setTitle("访问权限认证").setView(ly).setPositiveButton(R.string.sureButton, new DialogInterface.OnClickListener(){ 
	             public void onClick(DialogInterface dialoginterface, int i){ 
	            	 if(password.equals(passText.getText().toString())){
	            		 Intent intent = new Intent(context, MyActivity.class);
	                     intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	                     startActivity(intent);
	            	 }else{
	            		 Toast.makeText(context, "密码错误，无权限访问！", Toast.LENGTH_LONG).show();
	            	 }
	             } 
       		}).show();
    	}else{
    		Intent intent = new Intent(this, MyActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
    	}
    }
    
    public void onAppButtonClick() {
    	Intent intent = new Intent(this, AppListActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }
    
    public void onMoreButtonClick() {
    	this.showMenuDialog();
    }
    
    @Override 
    protected void onDestroy(){
    	super.onDestroy();
    }
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
    	// Adds a placeholder item so the platform opens the options menu at all; onMenuOpened then
    	// shows the custom dialog instead.
    	menu.add("menu");
    	return super.onCreateOptionsMenu(menu);
    }
    
    /**
     * Creates the dialog on first use and reuses it later; returning false keeps the system
     * options menu from showing.
     */
    @Override
    public boolean onMenuOpened(int featureId, Menu menu) {  
    	if(menuDialog == null){
    		showMenuDialog();
    	}else{
    		menuDialog.show();
    	}
        return false;  
    }
    
	/**
	 * Stacks top bar, main area and bottom bar vertically; the create* methods must run before
	 * their views are added because they assign the fields used here.
	 */
	public void initView() throws Exception {
		LinearLayout screen = new LinearLayout(this);
		screen.setOrientation(LinearLayout.VERTICAL);

		createTopBarView();
		LinearLayout.LayoutParams lp_top = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		screen.addView(topBarView, lp_top);

		createMainView();
		LinearLayout.LayoutParams lp_main = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		// Weight 1 lets the main area take all height the two bars don't use, keeping the bottom
		// bar at the screen's bottom.
		lp_main.weight = 1;
		screen.addView(mainView, lp_main);

		createBottomBarView();
		LinearLayout.LayoutParams lp_bottom = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		screen.addView(bottomBarView, lp_bottom);

		this.setContentView(screen, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));

	}

	public View createTopBarView() throws Exception {
		topBarView = new RelativeLayout(this);
		topBarView.setBackgroundResource(R.drawable.top_bar_bg);
		
		topBar_leftButton = new ImageView(this);
		topBar_leftButton.setImageResource(R.drawable.icon);
		RelativeLayout.LayoutParams lp_left = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		lp_left.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
		lp_left.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
		// Margins and the button width go through dipToPx so they keep the same physical size
		// across screen densities.
		lp_left.leftMargin = dipToPx(5);
		topBarView.addView(topBar_leftButton, lp_left);
		
		topBar_centerView = new TextView(this);
		topBar_centerView.setTextColor(0xFFFFFFFF);
		topBar_centerView.setTextSize(16);
		topBar_centerView.setText(R.string.app_name);
		RelativeLayout.LayoutParams lp_center = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		lp_center.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
		topBarView.addView(topBar_centerView, lp_center);

		topBar_rightButton = new Button(this);
		topBar_rightButton.setBackgroundResource(R.drawable.btn);
		topBar_rightButton.setTextColor(0xFFFFFFFF);
		topBar_rightButton.setTextSize(15);
		RelativeLayout.LayoutParams lp_right = new RelativeLayout.LayoutParams(dipToPx(75), RelativeLayout.LayoutParams.WRAP_CONTENT);
		lp_right.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
		lp_right.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
		lp_right.rightMargin = dipToPx(5);
		topBarView.addView(topBar_rightButton, lp_right);
		
	    return topBarView;
	}

	public RelativeLayout createBottomBarView() {
		bottomBarView = new RelativeLayout(this);
		bottomBarView.setBackgroundResource(R.drawable.bottom_bar_bg);
		bottomBarView.setGravity(Gravity.CENTER);
	    return bottomBarView;
	}
	
	public LinearLayout createMainView() {
		mainView = new LinearLayout(this);
		mainView.setOrientation(LinearLayout.VERTICAL);
		return mainView;
	}

	/**
	 * Rounds to the nearest pixel by adding 0.5 before truncation. Example at density 1.5: 5 dip
	 * gives 7.5 + 0.5 = 8 px, and 75 dip gives 113 px.
	 */
	public int dipToPx(int dip) {
		return (int) (dip * getDisplayMetrics().density + 0.5f);
	}

	public DisplayMetrics getDisplayMetrics() {
		return getResources().getDisplayMetrics();
	}

	public void hideTopBarView() {
		topBarView.setVisibility(View.GONE);
	}
	
	public void hideBottomBarView() {
		bottomBarView.setVisibility(View.GONE);
	}
	
	public void setHeaderTitle(String title) {
		topBar_centerView.setText(title);
	}
	
	/**
	 * Moves the window forward by one page, for example offset 0 → 7 → 14 with the default limit.
	 */
	public void nextPage(){
		offset += limit;
	}
	
	/**
	 * True only when no page is loading and the footer loading view is visible; addLoadingView
	 * must have run first so loadingView is set.
	 */
	public boolean canLoadNextPage(){
		return !loading && loadingView.getVisibility() == View.VISIBLE;
	}
	
	public void resetPage(){
		offset = 0;
		limit = 7;
	}
	
	/**
	 * Adds the loading row as a list footer; canLoadNextPage checks its visibility to decide
	 * whether to fetch more.
	 */
	public void addLoadingView(ListView list){
		loadingView = LayoutInflater.from(BaseActivity.this).inflate(R.layout.list_loading, null);
		list.addFooterView(loadingView);
	}
	
	/**
	 * Appends in order into sourceList itself and returns the same list, so callers and adapters
	 * that hold it see the new rows.
	 */
	public List appendList(List sourceList, List appendList){
		for (Object o : appendList) {
			sourceList.add(o);
        }
		return sourceList;
	}
	
	/**
	 * Posts to mainHandler so the toast is shown on the thread that created the handler even when
	 * called from a worker thread.
	 */
	public void showTimeout(){
		mainHandler.sendEmptyMessage(TIME_OUT_CODE);
	}
	
	public void showDownloading(){
		mainHandler.sendEmptyMessage(DOWNLOADING_CODE);
	}
	
 /**
  * Created when the activity is constructed, so messages run on that thread; a timeout also clears
  * loading so the next page can be requested again.
  */
 public Handler mainHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case TIME_OUT_CODE:	
				loading = false;
				android.widget.Toast.makeText(
						BaseActivity.this,
						"抱歉，连接超时，请保持网络顺畅，然后重新进入!",
						android.widget.Toast.LENGTH_LONG).show();
				break;
			case DOWNLOADING_CODE:	
				android.widget.Toast.makeText(
						BaseActivity.this,
						R.string.downloading,
						android.widget.Toast.LENGTH_LONG).show();
				break;
			}
		}

	};

}
