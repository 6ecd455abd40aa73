/*
 * Stores and reads cards and their detail rows in two SQLite tables, SICARD and SICARD_DETAIL,
 * which are linked by the CARD_ID column. The insert methods build a card id, write one or more
 * detail rows under it, and then write the card row. The read methods map cursor columns onto
 * SICard and SICardDetail, and getMainCard attaches each card's details with one extra query per
 * card. All database access goes through the inherited query, insert and update helpers; user and
 * app ids are bound as parameters, while card ids and actions are escaped and inlined into the SQL
 * text.
 */
package cn.mellerex.wepi.mclient.si.manager;

import android.content.ContentValues;
import android.database.Cursor;

import cn.mellerex.wepi.mclient.dao.BaseDao;
import cn.mellerex.wepi.mclient.dao.DatabaseManager;
import cn.mellerex.wepi.mclient.framework.base.BaseModel;
import cn.mellerex.wepi.mclient.si.entity.SICard;
import cn.mellerex.wepi.mclient.si.entity.SICardDetail;
import cn.mellerex.wepi.mclient.si.entity.SiMessage;
import cn.mellerex.wepi.mclient.utils.DateUtils;
import cn.mellerex.wepi.si.parser.info.MenuInfo;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;

public class SIDao extends BaseDao {
    /**
     * Prefix put in front of a generated UUID to mark a hot card, so a hot card's id reads
     * hotCardId followed by the UUID text.
     */
    public static final String HOT_CARD_ID ="hotCardId";
    private final String TABLE_SICARD ="SICARD";
    private final String TABLE_SICARD_DETAIL ="SICARD_DETAIL";
   public SIDao(DatabaseManager dbManager){
       super(dbManager);
   }
    //转义单引号,用于拼接到SQL字符串字面量中
    private static String escapeSql(String value){
        // String.valueOf turns a null argument into the text null instead of throwing, so a null
        // card id is matched as the literal string 'null'.
        return String.valueOf(value).replace("'", "''");
    }
    /**
     * Returns one page of a user's cards for an app that were added strictly before date, newest
     * first. SQLite reads limit offset,count here, so offset 20 and limit 10 return rows 21 to 30
     * of that order.
     */
    public List<SICard> getMainCard(String userId, String appId,Date date,int limit,int offset){
        List<SICard> resultCardList = new ArrayList<SICard>();
        List<SICard> tmpCardList = new ArrayList<SICard>();
        SICard card =null;
        // ADD_TIME is compared as epoch milliseconds, the unit the insert methods store by
        // default, and a null date throws here.
        String sqlCard ="select * from "+ TABLE_SICARD +" where USER_ID=? AND APP_ID=? AND ADD_TIME<"+date.getTime()+"  ORDER BY ADD_TIME DESC limit "+offset+","+limit;
        Cursor cursor = query(sqlCard,new String[]{userId,appId});
        if(cursor!=null&&!cursor.isClosed()){
            while (cursor.moveToNext()){
                card =new SICard();
                card.setAddTime(cursor.getLong(cursor.getColumnIndex("ADD_TIME")));
                card.setAppId(cursor.getString(cursor.getColumnIndex("APP_ID")));
                card.setCardId(cursor.getString(cursor.getColumnIndex("CARD_ID")));
                card.setDescript(cursor.getString(cursor.getColumnIndex("DESCRIPT")));
                card.setImgUrl(cursor.getString(cursor.getColumnIndex("IMG_URL")));
                card.setType(cursor.getString(cursor.getColumnIndex("TYPE")));
                card.setUserId(cursor.getString(cursor.getColumnIndex("USER_ID")));
                tmpCardList.add(card);
            }
            cursor.close();
        }
        // Details are loaded only after the card cursor above has been closed, so the per-card
        // detail queries run one by one after it.
        if(tmpCardList!=null&&tmpCardList.size()>0){
            for(SICard tmpCard : tmpCardList){
                tmpCard.setDetails(getDetailByCardId(tmpCard.getCardId()));
                resultCardList.add(tmpCard);
            }
        }
        return resultCardList;
    }
    /**
     * Returns the matching card with the highest _id, which is the last row inserted, or null when
     * none match. No details are attached, and _id order can differ from ADD_TIME order because
     * insertMainCard accepts a caller-given addTime.
     */
    public SICard getFirstCard(String userId, String appId){
        SICard card =null;
        String sqlCard ="select * from "+ TABLE_SICARD +" where USER_ID=? AND APP_ID=? ORDER BY _id DESC limit 0,1";
        Cursor cursor = query(sqlCard,new String[]{userId,appId});
        if(cursor!=null&&!cursor.isClosed()){
            while (cursor.moveToNext()){
                card =new SICard();
                card.setAddTime(cursor.getLong(cursor.getColumnIndex("ADD_TIME")));
                card.setAppId(cursor.getString(cursor.getColumnIndex("APP_ID")));
                card.setCardId(cursor.getString(cursor.getColumnIndex("CARD_ID")));
                card.setDescript(cursor.getString(cursor.getColumnIndex("DESCRIPT")));
                card.setImgUrl(cursor.getString(cursor.getColumnIndex("IMG_URL")));
                card.setType(cursor.getString(cursor.getColumnIndex("TYPE")));
                card.setUserId(cursor.getString(cursor.getColumnIndex("USER_ID")));
                //直接取一条就可以
            }
            
        }
        cursor.close();
        return card;
    }
    public SICardDetail getCardDetailByCardId(String cardId){
        // Only one detail row is read, so for a main card with several menu entries this picks a
        // single one of them.
        String sql ="select * from "+ TABLE_SICARD_DETAIL +" where CARD_ID='"+escapeSql(cardId)+"' limit 0,1";
        return getCardDetailBySql(sql);
    }
    public SICardDetail getCardByCardId(String cardId){
        String sql ="select * from "+ TABLE_SICARD +" where CARD_ID='"+escapeSql(cardId)+"' limit 0,1";
        return getCardDetailBySql(sql);
    }
    /**
     * Runs a caller-built SQL string with no bound arguments and maps every row, including its
     * _id. Returns an empty list when nothing matches or the cursor is unavailable.
     */
    public List<SICardDetail> getCardDetailsBySql(String sql){
        List<SICardDetail> cardDetails = new ArrayList<SICardDetail>();
        SICardDetail detail = null;
        Cursor cursor = query(sql,null);
        if(cursor!=null&&!cursor.isClosed()){
            while(cursor.moveToNext()){
                detail =new SICardDetail();
                detail.setId(cursor.getLong(cursor.getColumnIndex("_id")));
                detail.setTitle(cursor.getString(cursor.getColumnIndex("TITLE")));
                detail.setAction(cursor.getString(cursor.getColumnIndex("ACTION")));
                detail.setCardId(cursor.getString(cursor.getColumnIndex("CARD_ID")));
                detail.setContent(cursor.getString(cursor.getColumnIndex("CONTENT")));
                detail.setCount(cursor.getInt(cursor.getColumnIndex("COUNT")));
                cardDetails.add(detail);
            }
            if(cursor!=null){
                cursor.close();
            }
        }
        return cardDetails;
    }
    /**
     * Uses the same mapping as getCardDetailsBySql but keeps only the last row visited, so callers
     * add limit 0,1 to get one match. Returns null when there is no row.
     */
    public SICardDetail getCardDetailBySql(String sql){
        SICardDetail detail = null;
        Cursor cursor = query(sql,null);
        if(cursor!=null&&!cursor.isClosed()){
            while(cursor.moveToNext()){
                detail =new SICardDetail();
                detail.setId(cursor.getLong(cursor.getColumnIndex("_id")));
                detail.setTitle(cursor.getString(cursor.getColumnIndex("TITLE")));
                detail.setAction(cursor.getString(cursor.getColumnIndex("ACTION")));
                detail.setCardId(cursor.getString(cursor.getColumnIndex("CARD_ID")));
                detail.setContent(cursor.getString(cursor.getColumnIndex("CONTENT")));
                detail.setCount(cursor.getInt(cursor.getColumnIndex("COUNT")));
            }
            if(cursor!=null){
                cursor.close();
            }
        }
        return detail;
    }
    /**
     * Increments COUNT on the card's first detail row and treats a missing count as 0, so a fresh
     * row goes from empty to 1. Nothing happens when the card has no detail.
     */
    public void updateCardDetailAddCount(String cardId) {
        SICardDetail detail =getCardDetailByCardId(cardId);
        if(detail!=null){
            int count = detail.getCount()==null? 0:detail.getCount();
            count = count+1;
            //开始更新
            ContentValues contentValues = new ContentValues();
            contentValues.put("COUNT",count);
            // Updates by the row's _id rather than by CARD_ID, so only the row read above changes.
            update(TABLE_SICARD_DETAIL, contentValues,"_id=?" ,new String[]{detail.getId()+""});
        }
    }

    private void insertCard(SICard card){
        ContentValues cv = new ContentValues();
        cv.put("ADD_TIME", card.getAddTime());
        cv.put("APP_ID" , card.getAppId());
        cv.put("CARD_ID" , card.getCardId());
        cv.put("DESCRIPT" , card.getDescript());
        cv.put("IMG_URL" , card.getImgUrl());
        cv.put("TYPE" , card.getType());
        cv.put("USER_ID" , card.getUserId());
        insert(TABLE_SICARD,null,cv);
    }
    private void insertCardDetail(SICardDetail card){
        ContentValues cv = new ContentValues();
        cv.put("ACTION", card.getAction());
        cv.put("CARD_ID" , card.getCardId());
        cv.put("CONTENT" , card.getContent());
        // Neither insert path in this class sets a count, so whatever the entity holds by default
        // is what gets stored here.
        cv.put("COUNT" , card.getCount());
        cv.put("TITLE" , card.getTitle());
        insert(TABLE_SICARD_DETAIL,null,cv);
    }
    /**
     * Saves a message as a type 1 card with one detail row. A null tmpCardId gets a fresh UUID;
     * otherwise the caller's id is used for both rows.
     */
    public void insertMsgCardInfo(String userId,SiMessage siMessage,String tmpCardId){
        SICard card =new SICard();
        String cardId = tmpCardId == null? UUID.randomUUID().toString(): tmpCardId;
        card.setAddTime(DateUtils.getCurrDate().getTime());
        card.setAppId(siMessage.getAppId());
        card.setCardId(cardId);
        StringBuffer content =new StringBuffer();
        // Each value is followed by CRLF, so values a and b become a, CRLF, b, CRLF. The same text
        // fills both the card description and the detail content, and a null value list throws
        // here.
        for(int i=0;i< siMessage.getValue().size();i++){
            content.append(siMessage.getValue().get(i)+"\r\n");
        }
        card.setDescript(content.toString());
        card.setType("1");//消息卡
        card.setUserId(userId);
        //插入详情
        SICardDetail cardDetail =new SICardDetail();
        cardDetail.setAction(siMessage.getAction());
        cardDetail.setCardId(cardId);
        cardDetail.setContent(content.toString());
        cardDetail.setTitle(siMessage.getTitle());
        insertCardDetail(cardDetail);
        insertCard(card);
    }
    //根据老的action去查找卡片的action,并更新
    public void updateMsgCardAction(String oldAction,String newAction){
        // Matches by prefix, so oldAction abc also hits abcd and abc?x=1. Quotes are escaped, but
        // % and _ inside oldAction still act as LIKE wildcards.
        String sql="select * from "+ TABLE_SICARD_DETAIL +" where ACTION like '"+escapeSql(oldAction)+"%' ";
        List<SICardDetail> cardDetails = getCardDetailsBySql(sql);
        if(cardDetails!=null){
            for(SICardDetail detail : cardDetails){
                ContentValues contentValues = new ContentValues();
                contentValues.put("ACTION", newAction);
                // Each match is updated through its own _id, with one statement per row.
                update(TABLE_SICARD_DETAIL,contentValues,"_id=?",new String[]{detail.getId()+""});
            }
        }
    }

    /**
     * Saves one card plus one detail row per menu entry. Each detail takes the entry's action,
     * uses its name as the title and has no content. A null addTime means the current time.
     */
    public void insertMainCard(String userId, String appId, String type, String imgUrl, String descript, List<MenuInfo> menuInfoList, boolean isHotCard, Long addTime){
        SICard card =new SICard();
        String cardId =UUID.randomUUID().toString();
        if(isHotCard){
            // Hot cards differ from other cards only by this prefix on CARD_ID, so the id alone
            // shows whether a card is hot.
            cardId = HOT_CARD_ID+cardId;
        }
        card.setAddTime(addTime!=null?addTime:DateUtils.getCurrDate().getTime());
        card.setAppId(appId);
        card.setCardId(cardId);
        card.setDescript(descript);
        card.setImgUrl(imgUrl);
        card.setType(type);
        card.setUserId(userId);
        //插入详情
        for(MenuInfo menuInfo :menuInfoList){
            SICardDetail cardDetail =new SICardDetail();
            cardDetail.setAction(menuInfo.getAction());
            cardDetail.setCardId(cardId);
            cardDetail.setTitle(menuInfo.getName());
            insertCardDetail(cardDetail);
        }
        insertCard(card);
    }

    /**
     * Unlike the other mappers, this one does not read _id, so returned details keep whatever id
     * the entity starts with. It returns null only when the cursor is null or closed; otherwise it
     * returns a list, which may be empty.
     */
    private List<SICardDetail> getDetailByCardId(String cardId){
        List<SICardDetail> cardDetails = null;
        SICardDetail detail = null;
        String sql ="SELECT * from "+TABLE_SICARD_DETAIL+" where CARD_ID='"+escapeSql(cardId)+"'";
        Cursor cursor = query(sql,null);
        if(cursor!=null&&!cursor.isClosed()){
            cardDetails =new ArrayList<SICardDetail>();
            while (cursor.moveToNext()){
                detail =new SICardDetail();
                detail.setTitle(cursor.getString(cursor.getColumnIndex("TITLE")));
                detail.setAction(cursor.getString(cursor.getColumnIndex("ACTION")));
                detail.setCardId(cursor.getString(cursor.getColumnIndex("CARD_ID")));
                detail.setContent(cursor.getString(cursor.getColumnIndex("CONTENT")));
                detail.setCount(cursor.getInt(cursor.getColumnIndex("COUNT")));
                cardDetails.add(detail);
            }
            if(cursor!=null){
                cursor.close();
            }
        }
        return cardDetails;
    }

    @Override
    protected String getTableName() {
        return null;
    }

    @Override
    public long save(BaseModel entity) {
        return 0;
    }

    @Override
    public int delete(int... ids) {
        return 0;
    }

    @Override
    public int update(BaseModel entity) {
        return 0;
    }

    @Override
    public BaseModel queryById(int id) {
        return null;
    }

    @Override
    public List<BaseModel> queryList() {
        return null;
    }

}
