/*
 * Operation names and request URLs for a mail service's HTTP API, together with keys that describe
 * the state of a mail being composed. Each URL is built from NetConfig.MAIL_189_HOST, then
 * "/mailApi/api/", then an operation name, then ".do". MAIL_189_HOST is not final, so these URLs
 * are worked out once, when this class is first initialized. A host that is changed after that
 * point does not reach URLs that were already built.
 */
package cn.mellerex.wepi.mclient.constant;

/**
 * 189邮箱config类
 */
public class Mail189Config {
    /*189邮箱Config*/
    public static final String SIGN_KEY_LISTMAIL = "listMail";
    /**
     * Each SIGN_KEY value is an operation name, and the upload and attachment URLs below reuse
     * those names as their path segments.
     */
    public static final String SIGN_KEY_GETMAILINFO = "getMailInfo";
    public static final String SIGN_KEY_SENDMAIL = "sendMail";
    public static final String SIGN_KEY_SEARCHCONTACT = "searchContact";
    public static final String SIGN_KEY_UPLOAD = "upload";
    public static final String SIGN_KEY_GETATTACHMENT = "getAttachment";
    public static final String SIGN_KEY_GETMAILCOUNT = "getMailCount";
    public static final String SIGN_KEY_FILEPREVIEW = "filePreview";
    
    /**
     * With host H this gives H + "/mailApi/api/upload.do", the same string as
     * MAIL189_UPLOAD_REQ_URL.
     */
    public static final String URL_UPLOAD = NetConfig.MAIL_189_HOST + "/mailApi/api/" + SIGN_KEY_UPLOAD + ".do";
    public static final String URL_DOWNLOAD = NetConfig.MAIL_189_HOST + "/mailApi/api/" + SIGN_KEY_GETATTACHMENT + ".do";
  
    /**
     * Same value as SIGN_KEY_LISTMAIL, so both name the same operation.
     */
    public static final String MAIL_189_LISTMAIL_KEY = "listMail";
    public static final String MAIL_189_LISTMAIL = NetConfig.MAIL_189_HOST +"/mailApi/api/" + MAIL_189_LISTMAIL_KEY + ".do";
    /**
     * Written as a literal path instead of being built from a key constant, so it does not follow
     * SIGN_KEY_GETMAILINFO if that key changes.
     */
    public static final String MAIL_189_GETMAILINFO = NetConfig.MAIL_189_HOST + "/mailApi/api/getmailInfo.do";
    /**
     * Gives the same string as URL_DOWNLOAD.
     */
    public static final String MAIL_189_DOWNATT = NetConfig.MAIL_189_HOST + "/mailApi/api/getAttachment.do";
    public static final String MAIL189_SEND_MAIL_KEY = "sendMail";
    public static final String MAIL189_SEND_MAIL = NetConfig.MAIL_189_HOST +"/mailApi/api/"+ MAIL189_SEND_MAIL_KEY + ".do";
    public static final String MAIL189_UPLOAD_REQ_URL = NetConfig.MAIL_189_HOST + "/mailApi/api/upload.do";
    
    public static final String URL_SEARCH_CONTACT = NetConfig.MAIL_189_HOST + "/mailApi/api/searchContact.do";
    
    //保存189邮箱账号绑定的key
    public final static String MAIL189_ACC_KEY = "mail189Acc";
    //判断创建邮件的状态
    public static final String MAIL189_CREATEMAIL_STATE_KEY ="mail189CreateMailState";
    //新建
    public static final String MAIL189_STATE_NEW_KEY = "mail189StateNew";
    //正向转发
    public static final String MAIL189_STATE_FORWARD_KEY = "mail189StateForwardAll";
    //回复
    public static final String MAIL189_STATE_REPLY_KEY = "mail189StateReply";
    //回复所有人
    public static final String MAIL189_STATE_REPLYALL_KEY = "mail189StateReplyAll";
    
    /**
     * A state value for composing a mail, alongside the new, forward, reply and reply-all values
     * above.
     */
    public static final String MAIL189_STATE_BULK_SEND_KEY = "mail189StateBulkSend";
    
    //转发或者回复时获得的原邮件的主键
    public static final String MAIL189_ORGMESSAGEID_KEY = "mail189orgMessageId";
    //转发或者回复时获得的原邮件的发送时间
    public static final String MAIL189_ORGSENDDATE_KEY = "mail189orgSendDate";
    //转发或者回复时获得的原邮件的主题
    public static final String MAIL189_ORGSUBJECT_KEY = "mail189orgSubject";
    //新建邮件的标题
    public static final String MAIL189_TITLE_KEY = "mail189TitleKey";
    //新建邮件的内容
    public static final String MAIL189_CONTENT_KEY = "mail189ContentKey";
    //新建邮件的收件人
    public static final String MAIL189_TO_KEY = "mail189ToKey";
    
    //新建邮件的抄送人
    public static final String MAIL189_CC_KEY = "mail189Cc";
    //新建邮件的密送人
    public static final String MAIL189_BCC_KEY = "mail189Bcc";
    //new版本的from
    public static final String MAIL189_FROM_KEY = "mail189From";
    
    
    //标示OA用户服务生成189邮箱服务的类型
    public static final String MAIL189_SERVICE_CREATE_KEY = "mail189ServiceCreate";
    //标示189邮箱的服务器 分机构
    public static final String MAIL189_SERVICE_BRANCH = "mail189ServiceBranch";
    //邮件附件的key
    public static final String MAIL189_SERVICE_FILE_KEY = "mailFiles";
    //判断是否通过绑定账号成功后转到新建邮件页面
    public static final String BINDING_ACCOUNT_GO_NEWMAIL_KEY ="bingingAccountGoNewmail";
    //绑定账号后 转到搜索并回传的联系人bean
    public static final String BINDING_ACCOUNT_SELECTED_STAFF_KEY ="bingingAccountSelectedStaff";
}
