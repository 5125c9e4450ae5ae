/*
 * Shows one post, fetched by the id in the launching intent, with its author line, device info,
 * vote counts, a follow toggle for its author and its review list, and lets the user post a
 * review. onCreate calls getData, which starts two background threads: one loads the post and one
 * loads its reviews. Each thread posts a message to mHandler, which updates the views on the UI
 * thread. Message 0 also starts a third thread that asks whether the current user follows the
 * author; it answers with message 2, which sets isLoaded. Clicks are routed through onClick, and
 * the vote, follow and review handlers make their Api calls directly inside the click callbacks.
 */
package com.x25.cn.WhatAFuckingDay;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.Html.ImageGetter;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mobclick.android.MobclickAgent;
import com.x25.cn.WhatAFuckingDay.pojo.Content;
import com.x25.cn.WhatAFuckingDay.pojo.Review;
import com.x25.cn.WhatAFuckingDay.util.SharedPreferencesUtil;

import java.util.ArrayList;
import java.util.List;

public class ContentActivity extends BaseActivity implements	OnClickListener{

	/**
	 * Set to this activity in onCreate so inner classes can reach resources and build views.
	 */
	private Context context;
	private TextView contentView;
	private TextView contentMeta;
	private TextView contentUserInfo;
	private TextView reviewNum;
	private ImageButton reviewSwitch;
	private EditText review;
	private int id;
	private SharedPreferencesUtil util;
	private LinearLayout reviewLayout;
	private Button ding;
	private Button cai;
	private Button addAttention;
	/**
	 * Stays null until the post-loading thread finishes; message 0 and the click handlers read it.
	 */
	private Content content;
	/**
	 * The review-loading thread replaces this list wholesale; postReview then appends to it after
	 * each successful submit.
	 */
	private List<Review> reviewList = new ArrayList<Review>();
	private ImageView face_a;
	private ImageView face_b;
	private ImageView face_c;
	private ImageView face_d;
	private ImageView face_e;
	private ImageView face_f;
	private ImageView face_g;
	private ImageView face_h;
	/**
	 * Starts true, so the first tap on the switch or the count label hides the list.
	 */
	private boolean reviewStatus = true;
	/**
	 * Becomes true only when message 2 arrives, that is, after the follow check succeeds; until
	 * then a tap on the follow button only re-enables it.
	 */
	private boolean isLoaded = false;
	/**
	 * 0 means not following. Any other value is the follow record id from Api.isAttention or
	 * Api.addAttention, and Api.deleteAttention receives it.
	 */
	private int isAttention = 0;   //是否关注本状态的用户
	/**
	 * The Handler is built while the activity is constructed, so it binds to the main looper and
	 * handleMessage runs on the UI thread. Message 0 means the post loaded, 1 means the reviews
	 * loaded and 2 means the follow state is known.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				// Global.parseFace turns face tags into image markup. The getter treats each img
				// source as a numeric drawable resource id, so a source that is not an integer
				// throws NumberFormatException here.
				contentView.setText(Html.fromHtml(Global.parseFace(content.getContent()),new ImageGetter() {
                    public Drawable getDrawable(String source) {
                        int id = Integer.parseInt(source);
                        Drawable drawable = getResources().getDrawable(id);
                        // Html.fromHtml draws an image drawable only if it has bounds, so each one
                        // is sized to its intrinsic width and height.
                        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(),
                                drawable.getIntrinsicHeight());
                        return drawable;
                    }
                }, null));
				String renzheng = "";
    			// A verified author (getRenZheng() == 1) gets an orange check mark after the name.
    			if(content.getRenZheng() == 1)
    				renzheng = "<font color='#FF6600'>√</font>";
    			String created = content.getCreated();
    			// Posts created today show their creation time in orange.
    			if(Global.isToday(content.getDate()))
    				created = "<font color='#FF6600'>"+created+"</font>";
    			contentMeta.setText(Html.fromHtml(content.getAuthor()+renzheng+" , "+created));
    			String userInfoText = "(发自:"+content.getModel()+" / "+ content.getOs() +")";
    			// The location line is added only when the post's isLocale flag is 1.
    			if(content.getIsLocale() == 1)
    				userInfoText += "\n(来自:"+content.getAddress()+")";
    			contentUserInfo.setText(userInfoText);
    			// String.replace swaps every "0" in the label resource for the count. For a
    			// template holding one 0 and a count of 12, the label shows 12 in that spot.
    			ding.setText(context.getResources().getString(R.string.dingButton).replace("0", content.getDing()+""));
    			cai.setText(context.getResources().getString(R.string.caiButton).replace("0", content.getCai()+""));
    			
    			//查询是否已添加关注
    			new Thread(new Runnable() {
    				public void run() {
    					try{
    						isAttention = Api.isAttention(Global.getMID(ContentActivity.this),content.getMID());
    						mHandler.sendEmptyMessage(2);
    					}catch(Exception e) {
    						e.printStackTrace();
    					}
    				}
    			}).start();
				break;
			case 1:   //评论处理
				// Appends one row per review without clearing reviewLayout first, so it expects
				// message 1 to arrive only once.
				setReviewList();
				// With no reviews, the count, switch and list keep the visibility the layout gave
				// them.
				if(reviewList.size() > 0) {
					reviewNum.setText(context.getResources().getString(R.string.reviewNum).replace("0",reviewList.size()+""));
	                reviewNum.setVisibility(Button.VISIBLE);
	                reviewSwitch.setVisibility(ImageButton.VISIBLE);
	                reviewLayout.setVisibility(LinearLayout.VISIBLE);
				}
				break;
			case 2:
				// isLoaded is set even when isAttention is 0; the button changes its look only
				// when a follow already exists.
				isLoaded = true;
				if (isAttention!=0) {
					addAttention.setBackgroundResource(R.drawable.btn_pressed);
					addAttention.setText(R.string.hadAttention);
				}
				break;
			}
		}
	};
    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MobclickAgent.onError(this);
        context = this;
        // The content layout must be inside mainView before the findViewById calls below can find
        // its views.
        mainView.addView(LayoutInflater.from(this).inflate(R.layout.content, null));
        // An extras bundle without an "id" key yields 0.
        id = getIntent().getExtras().getInt("id");
        // The threads start before the view fields below are assigned. This works because handler
        // messages are processed on the UI thread only after onCreate returns.
        getData();
        
        //页面控件事件绑定
        contentView = (TextView)findViewById(R.id.contentView);
        contentMeta = (TextView)findViewById(R.id.contentMeta);
        reviewNum = (TextView)findViewById(R.id.reviewNum);
        contentUserInfo = (TextView)findViewById(R.id.contentUserInfo);
        reviewSwitch = (ImageButton)findViewById(R.id.reviewSwitch);
        // The switch icon and the count label share this listener, so tapping either one moves the
        // list between GONE and VISIBLE and flips the icon.
        OnClickListener reviewClick = new OnClickListener(){

			public void onClick(View v) {
		        if(reviewStatus) {
		        	reviewLayout.setVisibility(LinearLayout.GONE);
		        	reviewStatus = false;
		        	reviewSwitch.setImageResource(R.drawable.review_close);
		        }else {
		        	reviewLayout.setVisibility(LinearLayout.VISIBLE);
		        	reviewStatus = true;
		        	reviewSwitch.setImageResource(R.drawable.review_open);
		        }
			}
        	
        };
        reviewSwitch.setOnClickListener(reviewClick);
        reviewNum.setOnClickListener(reviewClick);
        ding = (Button)findViewById(R.id.ding);
        ding.setOnClickListener(this);
        cai = (Button)findViewById(R.id.cai);
        cai.setOnClickListener(this);
        addAttention = (Button)findViewById(R.id.addAttention);
        addAttention.setOnClickListener(this);     
        topBar_rightButton.setText(R.string.review);
        // Each tap builds a new dialog with a new EditText and rebinds the eight face fields, so
        // setFace always appends to the newest dialog's text box.
        topBar_rightButton.setOnClickListener(new OnClickListener(){

			public void onClick(View v) {
				LinearLayout layout = new LinearLayout(context);
				layout.setOrientation(LinearLayout.VERTICAL);
				layout.setPadding(10, 10, 10, 10);
				layout.setBackgroundColor(Color.WHITE);
				LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);
				// This local wraps the EditText and shadows the reviewLayout field, so the review
				// list is not touched here.
				LinearLayout reviewLayout = new LinearLayout(context);
				review = new EditText(ContentActivity.this);
    	        review.setGravity(Gravity.LEFT);
    	        review.setHeight(100);
    	        review.setHint("It's so fucking!");
    	        reviewLayout.addView(review,layoutParams);
    	        layout.addView(reviewLayout,layoutParams);
    	        LinearLayout faceLayout = new LinearLayout(context);
    	        faceLayout.setGravity(Gravity.CENTER_HORIZONTAL);
    	        LayoutInflater inflater = LayoutInflater.from(context);
    	        View faceView = inflater.inflate(R.layout.face,null);
    	        faceLayout.addView(faceView,layoutParams);
    	        layout.addView(faceLayout,layoutParams);
    	        face_a = (ImageView)faceView.findViewById(R.id.face_a);
    	        face_a.setOnClickListener(ContentActivity.this);
    	        face_b = (ImageView)faceView.findViewById(R.id.face_b);
    	        face_b.setOnClickListener(ContentActivity.this);
    	        face_c = (ImageView)faceView.findViewById(R.id.face_c);
    	        face_c.setOnClickListener(ContentActivity.this);
    	        face_d = (ImageView)faceView.findViewById(R.id.face_d);
    	        face_d.setOnClickListener(ContentActivity.this);
    	        face_e = (ImageView)faceView.findViewById(R.id.face_e);
    	        face_e.setOnClickListener(ContentActivity.this);
    	        face_f = (ImageView)faceView.findViewById(R.id.face_f);
    	        face_f.setOnClickListener(ContentActivity.this);
    	        face_g = (ImageView)faceView.findViewById(R.id.face_g);
    	        face_g.setOnClickListener(ContentActivity.this);
    	        face_h = (ImageView)faceView.findViewById(R.id.face_h);
    	        face_h.setOnClickListener(ContentActivity.this);    	        
				new AlertDialog.Builder(ContentActivity.this)
				.setTitle(R.string.reviewTitle)
				.setView(layout).setPositiveButton(R.string.review, new DialogInterface.OnClickListener(){
					public void onClick(DialogInterface dialoginterface, int i) {
						// postReview makes its network call directly in this confirm callback.
						postReview(review.getText().toString());
					}
				}).show();
			}
        });
        topBar_rightButton.setVisibility(Button.VISIBLE);
        reviewLayout = (LinearLayout)findViewById(R.id.reviewLayout);
        
        //调用广告
        if(Global.isShowReviewAd) {
	        Ads ads = new Ads(this);
	        ads.getAd();
        }
    }
    
    /**
     * The two threads run independently. If either one throws, it calls showTimeout and sends no
     * message, so the matching handler case never runs.
     */
    public void getData() {
    	new Thread(new Runnable(){
			public void run() {
				try {
					content = Api.getContent(id);
					mHandler.sendEmptyMessage(0);
				} catch (Exception e) {
					showTimeout();
				}
			} 
    	}).start();
    	new Thread(new Runnable(){
			public void run() {
				try {
					// This delays the review request by half a second after the thread starts; it
					// does not strictly order message 1 after message 0.
					Thread.sleep(500);
					// The filter is built from the post id; for example, id 42 gives "cid=42 and
					// status=1".
					reviewList = Api.getReviewList("cid="+id+" and status=1");
					mHandler.sendEmptyMessage(1);
				} catch (Exception e) {
					showTimeout();
				}
			} 
    	}).start();	
    }
    /**
     * Adds one row per review in the order Api returned them, each filling the width.
     */
    private void setReviewList() { // 显示评论列表
        reviewLayout.setOrientation(LinearLayout.VERTICAL);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);
		for(Review review:reviewList) {
	        reviewLayout.addView(getView(review), lp);
		}
    }        
    /**
     * Builds one review row: a size-13 line with the review text in blue and its faces drawn as
     * images, over a size-11 line with the author, check mark and time. The same builder serves
     * loaded reviews and the one just posted.
     */
    private LinearLayout getView(final Review review) {
        LinearLayout ly = new LinearLayout(context);
        ly.setOrientation(LinearLayout.VERTICAL);
        ly.setBackgroundResource(R.drawable.item_bg);
        ly.setPadding(0, 0, 0,3);
        TextView reviewTitleText = new TextView(context);
        reviewTitleText.setPadding(10, 0, 0, 0);
        reviewTitleText.setTextColor(Color.BLACK);
        reviewTitleText.setTextSize(13);
        ly.addView(reviewTitleText);
        TextView reviewMetaText = new TextView(context);
        reviewMetaText.setPadding(10, 0, 0, 0);
        reviewMetaText.setTextColor(Color.BLACK);
        reviewMetaText.setTextSize(11);
        ly.addView(reviewMetaText);
        reviewTitleText.setText(Html.fromHtml("<font color='#08658C'>"+Global.parseFace(review.getContent())+"</font>", new ImageGetter() {
            public Drawable getDrawable(String source) {
                int id = Integer.parseInt(source);
                // Uses the same numeric-resource-id rule for img sources as the post body.
                Drawable drawable = context.getResources().getDrawable(id);
                drawable.setBounds(0, 0, drawable.getIntrinsicWidth(),
                        drawable.getIntrinsicHeight());
                return drawable;
            }
        }, null));
        String created = review.getCreated();
        if(Global.isToday(review.getDate()))
        	created = "<font color='#FF6600'>"+created+"</font>";
        String renzheng = "";
        if(review.getRenZheng()==1)
        	renzheng = "<font color='#FF6600'>√</font>";	
        reviewMetaText.setText(Html.fromHtml(review.getAuthor()+renzheng+" , "+created));
        return ly;
    }
	public void onClick(View v) {
		// The vote buttons disable themselves before posting. postDingOrCai re-enables a button
		// only on failure, so each vote can succeed once per visit to the screen.
		switch(v.getId()) {
        case R.id.ding:
        	ding.setClickable(false);
        	postDingOrCai("ding");
        	break;
        case R.id.addAttention:
        	addAttention.setClickable(false);
        	// A dialog opens only once the follow check has finished and the author MID has more
        	// than one character.
        	if (isLoaded && content.getMID().length()>1) {
				if (isAttention==0) {
					new AlertDialog.Builder(this)
					.setTitle(R.string.addAttention)
					.setMessage(R.string.addAttentionMsg)
					.setPositiveButton(R.string.sureButton, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialoginterface, int i) {
							try{
								// A non-zero result is the new follow id, which is kept in
								// isAttention for a later unfollow; 0 means the follow failed.
								int aId = Api.addAttention(Global.getMID(ContentActivity.this), content.getMID());
								if (aId!=0) {
									isAttention = aId;  //关注ID
									addAttention.setBackgroundResource(R.drawable.btn_pressed);
									addAttention.setText(R.string.hadAttention);
									Toast.makeText(ContentActivity.this, R.string.attentionSucc, Toast.LENGTH_SHORT).show();
								}else{
									Toast.makeText(ContentActivity.this,R.string.attentionFail, Toast.LENGTH_SHORT).show();
								}
							}catch(Exception e) {
								e.printStackTrace();
							}
						}
					}).setNegativeButton(R.string.cancelButton, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							
						}
					}).show();
				}else{
					new AlertDialog.Builder(this)
					.setTitle(R.string.deleteAttention)
					.setMessage(R.string.deleteAttentionMsg)
					.setPositiveButton(R.string.sureButton, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialoginterface, int i) {
							try{
								// Sends the stored follow id. On success the button reverts and
								// isAttention goes back to 0, so the next tap offers to follow
								// again.
								boolean result = Api.deleteAttention(isAttention);
								if (result) {
									addAttention.setBackgroundResource(R.drawable.btn);
					        		addAttention.setText(R.string.addAttention);
					        		isAttention = 0;  //清空关注ID
								}
							}catch(Exception e) {
								e.printStackTrace();
							}
						}
					}).setNegativeButton(R.string.cancelButton, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							
						}
					}).show();
				}
			}
        	// The button is re-enabled right after the dialog is shown, not after it is answered,
        	// because show() returns at once.
        	addAttention.setClickable(true);
        	break;
        case R.id.cai:
        	cai.setClickable(false);
        	postDingOrCai("cai");
        	break;
        case R.id.face_a:
        	// Face tags are stored as plain text in the review; Global.parseFace later draws them
        	// as images.
        	setFace("[:a]");
        	break;
        case R.id.face_b:
        	setFace("[:b]");
        	break;
        case R.id.face_c:
        	setFace("[:c]");
        	break;
        case R.id.face_d:
        	setFace("[:d]");
        	break;
        case R.id.face_e:
        	setFace("[:e]");
        	break;
        case R.id.face_f:
        	setFace("[:f]");
        	break;
        case R.id.face_g:
        	setFace("[:g]");
        	break;
        case R.id.face_h:
        	setFace("[:h]");
        	break;
		}
	}
	/**
	 * review is the EditText of the most recently opened review dialog, and the face views that
	 * call this exist only inside that dialog.
	 */
	private void setFace(String face) {
		review.append(face);
	}
	/**
	 * Null or empty text is dropped without a message. Text over 140 characters shows tipsMore and
	 * text under 3 shows tipsLess3. For example, 2 characters are rejected, while 3 to 140 are
	 * sent.
	 */
	public void postReview(String reviewContent) {    			
        util = new SharedPreferencesUtil(ContentActivity.this);
        // The author name and verified flag come from shared preferences and are used for the
        // local copy of the review.
        String author = util.get("author");	
        int renzheng = util.getInt("renzheng");
        if(reviewContent != null && !reviewContent.equals("")) {
        	if(reviewContent.length() > 140)
        		Toast.makeText(this, R.string.tipsMore, Toast.LENGTH_SHORT).show();
        	else {
        		if(reviewContent.length()<3)
        			Toast.makeText(this, R.string.tipsLess3, Toast.LENGTH_SHORT).show();
        		else {
        			try {
        				// A non-zero returned id means the server accepted the review.
        				long rid = Api.postReview(content.getId(), reviewContent, Global.getMID(this), author);
	        			if (rid != 0) {
	        				Toast.makeText(this, R.string.submitSucc, Toast.LENGTH_SHORT).show();
	        				Review review = new Review();
	        				// An empty stored author is shown as 匿名 in the local row.
	        				review.setAuthor(author.equals("")?"匿名":author);
	        				review.setRenZheng(renzheng);
	        				// Milliseconds are turned into seconds; for example, 5,000 ms becomes
	        				// 5.
	        				review.setCreated(System.currentTimeMillis() / 1000);
	        				review.setContent(reviewContent);
	        				reviewList.add(review);
	        				// Index 0 puts the new review above the loaded ones, while
	        				// reviewList.add puts it at the end of the list; the review count
	        				// label keeps its old value.
	        				reviewLayout.addView(getView(review),0,new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT));
	        				reviewLayout.setVisibility(LinearLayout.VISIBLE);
	        				// Recomputes whether a review ad shows the next time this screen is
	        				// created.
	        				Global.isShowReviewAd = Global.isShowAd(ContentActivity.this, "review");
	        			}
	        			else
	        				Toast.makeText(this, R.string.submitFail, Toast.LENGTH_SHORT).show();
        			}catch(Exception e) {
        	        	e.printStackTrace();
        	        	Toast.makeText(this, R.string.submitFail, Toast.LENGTH_SHORT).show();
        	        }
        		}
        	}
        }
	}	
	/**
	 * Posts the vote for the post id. On success it adds one to the local count and redraws the
	 * label from the same "0" template, so 12 becomes 13 without a refetch. On a false result or
	 * an exception, it re-enables the button disabled in onClick and shows postFail.
	 */
	public void postDingOrCai(String which) {
		try {
			boolean result = Api.postDingOrCai(id, which);
			if(result) {
				// The == test matches because onClick passes the same string literals, which Java
				// interns; any other argument takes the cai branch.
				if(which == "ding") {
					content.setDing(content.getDing()+1);
    				ding.setText(context.getResources().getString(R.string.dingButton).replace("0", content.getDing()+""));
				}else{
					content.setCai(content.getCai()+1);
    				cai.setText(context.getResources().getString(R.string.caiButton).replace("0", content.getCai()+""));
				}
				Toast.makeText(this, R.string.postSucc, Toast.LENGTH_SHORT).show();
			}else {
				if(which == "ding")
					ding.setClickable(true);
				else
					cai.setClickable(true);
				Toast.makeText(this, R.string.postFail, Toast.LENGTH_SHORT).show();
			}
		}catch(Exception e) {
        	e.printStackTrace();
			if(which == "ding")
				ding.setClickable(true);
			else
				cai.setClickable(true);
			Toast.makeText(this, R.string.postFail, Toast.LENGTH_SHORT).show();
        }
	}
    @Override
    public void onResume() {
        super.onResume();
        // Resumes the analytics session for this screen; onPause closes it.
        MobclickAgent.onResume(this);
    }
    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}
