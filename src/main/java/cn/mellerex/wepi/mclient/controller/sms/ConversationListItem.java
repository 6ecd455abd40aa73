/*
 * One list row for a sent SMS, showing the recipients' names, the message text, the send time and
 * an avatar. bind fills the views from a SendSMSModel, looks up each recipient's mobile number in
 * the owning ConversationList's avatar map and asks ImageThreadLoader for the joined URLs.
 * mAvatarKey records which request is current, so after unbind or a later bind an older callback
 * drops its bitmap. With no known URL, or until the image arrives, a group placeholder is shown
 * for more than one recipient and a single placeholder otherwise.
 */
package cn.mellerex.wepi.mclient.controller.sms;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.mellerex.wepi.R;
import cn.mellerex.wepi.mclient.model.vo.SendSMSModel;
import cn.mellerex.wepi.mclient.utils.DateUtils;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

public class ConversationListItem extends RelativeLayout implements ImageThreadLoader.ImageLoadedListener{
 
    String LOG_TAG="";
    private TextView mSubjectView;
    private TextView mFromView;
    private TextView mDateView;

    private ImageView mAvatarView;
    private SendSMSModel mConversation;
    private String mAvatarKey;

    public ConversationListItem(Context context) {
        super(context);
    }

    public ConversationListItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        mFromView = (TextView) findViewById(R.id.from);
        mSubjectView = (TextView) findViewById(R.id.subject);
        mDateView = (TextView) findViewById(R.id.date);
        mAvatarView = (ImageView) findViewById(R.id.avatar);
    }

    public SendSMSModel getConversation() {
        return mConversation;
    }

    /**
     * Joins recipient names with "、", gathers the known avatar URLs for the recipients' mobiles,
     * and starts the avatar load; the result reaches the row only while that load is still its current one.
     */
    public final void bind(Context context, Object conversation,Properties properties,ImageThreadLoader imageLoader) {
        mConversation=(SendSMSModel) conversation;
        mAvatarKey = null;
        
            StringBuffer buffer=new StringBuffer();
            // Keyed by mobile, so two recipients with the same mobile add one URL; the outer map
            // is keyed by ACCOUNT, so a recipient matches only when an account string equals its
            // mobile.
            HashMap<String, String> mAvatarMap=new HashMap<String, String>();
        	for (int i = 0; i < mConversation.getToUsers().size(); i++) {
				SendSMSModel.UserInfo info=mConversation.getToUsers().get(i);
				buffer.append(info.getUserName());
				// For example, recipients A, B and C give "A、B、C", with no separator after the
				// last name.
				if(i<mConversation.getToUsers().size()-1)
					buffer.append("、");
				
				// The cast requires the row to have been inflated with a ConversationList as its
				// context.
				HashMap<String, String> map=((ConversationList) getContext()).getmAvatarMap();
				if(map.containsKey(info.getMobile())){
					mAvatarMap.put(info.getMobile(), map.get(info.getMobile()));
				}
				
			}
			mFromView.setText(buffer.toString());
			mSubjectView.setText(mConversation.getMsg());
			
			// createTime must hold epoch milliseconds as a decimal string; a non-numeric value
			// makes parseLong throw NumberFormatException.
			long time = Long.parseLong(mConversation.getCreateTime());
			mDateView.setText(DateUtils.getTime(new Date(time), true));
			StringBuffer stringBuffer=new StringBuffer();
			// The key is every URL followed by a tab, in HashMap order, such as "u1\tu2\t"; the
			// same string serves as the loader key and is stored on the model as its icon.
			for (Map.Entry<String, String> entry : mAvatarMap.entrySet()) 
				stringBuffer.append(entry.getValue()).append("\t");
			
			if(stringBuffer.length()>0){
				mConversation.setIcon(stringBuffer.toString());
    		final String avatarKey = stringBuffer.toString();
    		// Kept so the listener can compare it; unbind or a later bind changes mAvatarKey, and
    		// this listener then skips its bitmap.
    		mAvatarKey = avatarKey;
    		Bitmap cachedImage = imageLoader.loadImage(avatarKey, new ImageThreadLoader.ImageLoadedListener() {
    			@Override
    			public void imageLoaded(Bitmap imageBitmap) {
    				if (avatarKey.equals(mAvatarKey)) {
    					ConversationListItem.this.imageLoaded(imageBitmap);
    				}
    			}
    		},properties);
            // A bitmap already cached is shown at once; otherwise the placeholder stays until
            // imageLoaded runs.
            if (cachedImage != null) {
                mAvatarView.setImageBitmap(cachedImage);
            }else{
            	if(mConversation.getToUsers().size()>1){
            		mAvatarView.setImageResource(R.drawable.photo1);
            	}else{
            		mAvatarView.setImageResource(R.drawable.photo);
            	}
            }
        	}else{
        		if(mConversation.getToUsers().size()>1){
            		mAvatarView.setImageResource(R.drawable.photo1);
            	}else{
            		mAvatarView.setImageResource(R.drawable.photo);
            	}
        	}

    }

    public final void unbind() {
        // Clearing the key turns any pending avatar callback for this row into a no-op.
        mAvatarKey = null;
       
    }

	@Override
	public void imageLoaded(Bitmap imageBitmap) {
		// A null bitmap from a failed load falls back to the placeholder chosen by recipient
		// count.
		if (imageBitmap != null) {
            mAvatarView.setImageBitmap(imageBitmap);
        }else{
        	if(mConversation.getToUsers().size()>1){
        		mAvatarView.setImageResource(R.drawable.photo1);
        	}else{
        		mAvatarView.setImageResource(R.drawable.photo);
        	}
        }
		
	}
}
