/*
 * Static helpers for chat rows: map a message type to a number, pick a row-type id from a
 * message's type and direction, and load an avatar into an ImageView. The avatar source is chosen
 * by the header string's prefix, and network loads share one options object.
 */
package cn.evsario.im.ui.chatting;

import android.content.Context;
import android.widget.ImageView;

import cn.evsario.im.R;
import cn.evsario.im.ui.chatting.model.ChattingRowType;
import cn.evsario.im.ui.contact.ContactLogic;
import cn.evsario.im.ui.contact.WePiUserHeaderDrawable;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.yuntongxun.ecsdk.ECMessage;

public class ChattingsRowUtils {

    /**
     * Shared by every network avatar load: one placeholder shows while loading, for an empty URI
     * and on failure, and results are cached in memory and on disk.
     */
    final static DisplayImageOptions options = new DisplayImageOptions.Builder()
            .showImageOnLoading(R.drawable.pic_header_96)         //设置图片在下载期间显示的图片
            .showImageForEmptyUri(R.drawable.pic_header_96)   //设置图片Uri为空或是错误的时候显示的图片
            .showImageOnFail(R.drawable.pic_header_96)   //设置图片加载或解码过程中发生错误显示的图片
            .cacheInMemory(true)            //设置下载的图片是否缓存在内存中
            .cacheOnDisk(true)              //设置下载的图片是否缓存在SD卡中
            .considerExifParams(true)       //是否考虑JPEG图像EXIF参数（旋转，翻转）
            .build();                        //创建配置过的DisplayImageOption对象

	/**
	 * 获取聊天消息类型
	 */
	public static int getChattingMessageType(ECMessage.Type messageType) {
		// A type not listed below, or a null type, returns 0.
		int type = 0;
		if(messageType == ECMessage.Type.TXT) {
			type = 2000;
		}else if(messageType == ECMessage.Type.VOICE) {
			type = 60 ;
		}else if(messageType == ECMessage.Type.FILE) {
			type = 1024 ;
		}else if(messageType == ECMessage.Type.IMAGE) {
			type = 200 ;
		}else if(messageType == ECMessage.Type.NONE) {
			type = 3000 ;
		}
		return type;
	}

	/**
	 * 获取消息所对应的聊天行类型
	 */
	public static Integer getMessageRowType(ECMessage messageType) {
		// messageType must not be null, since both type and direction are read from it.
		ECMessage.Type type = messageType.getType();
		ECMessage.Direction direct = messageType.getDirection() ;
		
		// Each known type picks its RECEIVED or TRANSMIT id by direction, and any direction other
		// than RECEIVE counts as transmit. NONE gives CHATTING_SYSTEM either way, and any other
		// type gives -1.
		return type == ECMessage.Type.TXT 
				? direct == ECMessage.Direction.RECEIVE ? ChattingRowType.DESCRIPTION_ROW_RECEIVED.getId() : ChattingRowType.DESCRIPTION_ROW_TRANSMIT.getId() 
				: type == ECMessage.Type.VOICE 
					? direct == ECMessage.Direction.RECEIVE ? ChattingRowType.VOICE_ROW_RECEIVED.getId() : ChattingRowType.VOICE_ROW_TRANSMIT.getId() 
					: type == ECMessage.Type.FILE 
						? direct == ECMessage.Direction.RECEIVE ? ChattingRowType.FILE_ROW_RECEIVED.getId() : ChattingRowType.FILE_ROW_TRANSMIT.getId() 
							: type == ECMessage.Type.IMAGE 
								? direct == ECMessage.Direction.RECEIVE ? ChattingRowType.IMAGE_ROW_RECEIVED.getId() : ChattingRowType.IMAGE_ROW_TRANSMIT.getId() 
									: type == ECMessage.Type.NONE
										? direct == ECMessage.Direction.RECEIVE ? ChattingRowType.CHATTING_SYSTEM.getId() : ChattingRowType.CHATTING_SYSTEM.getId()
											: -1 ;
	}


	public static void setupHeaderImageView(ImageView photoiv, String userHeader) {
		// Uses a font size of 14 for generated avatars.
		setupHeaderImageView(photoiv, userHeader, 14.0f) ;
	}
	public static void setupHeaderImageView(ImageView photoiv, String userHeader,float fontSize) {
		// 载入头像
		if(userHeader != null) {
			if(userHeader.startsWith("http://")) {
				//通过网络加载头像
				ImageLoader.getInstance().displayImage(userHeader, photoiv,options);
			}else if(userHeader.startsWith("wp://")){
				//本地生成头像
				Context context = photoiv.getContext();
				String code = userHeader.replace("wp://","") ;
				String[] codes = code.split("@") ;
				WePiUserHeaderDrawable uhd = new WePiUserHeaderDrawable(context,codes[1],codes[0]) ;
				// fontSize affects only this generated drawable; network and path avatars ignore
				// it.
				uhd.setFontSize(fontSize);
				photoiv.setImageDrawable(uhd);
			}else{
				//通过路径加载用户头像
				photoiv.setImageBitmap(ContactLogic.getPhoto(userHeader));
			}
		}
	}
}
