/*
 * Wraps one xUtils DbUtils database as a cache of entity rows, most of them scoped to the current
 * patient ID from GlobalVarManage and sometimes also to a belongModule column. getInstance opens
 * the database and creates the singleton on its first call, and each instance method then forwards
 * to that shared DbUtils. Any DbException is printed rather than thrown, and lookups return null
 * when it happens. Static helpers convert between Bitmap and PNG bytes, so images can be stored in
 * ImageCacheVo rows and shown in an ImageView.
 */
package com.welrinia.cpicprivatedoctor.manager;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import com.welrinia.cpicprivatedoctor.R;
import com.welrinia.cpicprivatedoctor.bean.ImageCacheVo;
import com.welrinia.cpicprivatedoctor.common.GlobalVarManage;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;

import java.io.ByteArrayOutputStream;
import java.util.List;

public class CachManager {
	private static CachManager _instance;
	private static DbUtils dbUtils;
	private Context mContext;
	public final static String Module_LibType_List = "Module_LibType_List";
	public final static String Module_UnClassify_List = "Module_UnClassify_List";
	
	/**
	 * DbUtils is built from the first context passed in; later calls only replace mContext and
	 * keep using the database opened then.
	 */
	public static CachManager getInstance(Context context) {
		if (_instance == null) {
			dbUtils=DbUtils.create(context);
			_instance = new CachManager();
		}
		_instance.mContext = context;
		return _instance;
	}
	
	
	private CachManager(){
		
	}
	
    /** 
     * byte[] 转换成   bitmap 
     * @param bytes 
     */  
    public static Bitmap getBitmapFromBytes(byte[] bytes){
    	// bytes must not be null because its length is read; decodeByteArray returns null for data
    	// it cannot decode, which setHeadCacheImage checks.
    	return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);  
    }
    /**
     * bitmap 转换成   byte[] 
     * @param bitmap 
     */
    public static byte[] getBytesFromBitmap(Bitmap bitmap){
    	ByteArrayOutputStream osBig = new ByteArrayOutputStream();  
        // PNG is lossless, so the quality value 100 does not change the output.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, osBig);  
        return osBig.toByteArray();  
    }
	
	public static void setHeadCacheImage(Context mContext, ImageView head_iv, String url){
		ImageCacheVo imgC = getImageCache(mContext, url);
		// With no cached row for the url, the view is left unchanged; with a row whose bytes fail
		// to decode, the default head drawable is shown.
		if(imgC!=null){
			Bitmap bmp = CachManager.getBitmapFromBytes(imgC.imgBlog);  
			if(bmp!=null)
				head_iv.setImageBitmap(bmp);
			else
				head_iv.setImageResource(R.drawable.default_myinfor_head);
		}
	}
	
	public static ImageCacheVo getImageCache(Context mContext, String url){
		// The lookup matches on url alone, not on patient ID.
		return CachManager.getInstance(mContext).findFirst(Selector.from(ImageCacheVo.class).where("url", "=", url));
	}
	
	public void removeCache(Class<?> cls,WhereBuilder whereBuilder) {
		try {
			dbUtils.delete(cls,whereBuilder);
		} catch (DbException e) {
			e.printStackTrace();
		}
	};
	
	public void removeAllCacheForModule(Class<?> cls,String belongModule){
		// Only rows whose userID equals the current patient ID and whose belongModule equals the
		// given key are deleted.
		removeCache(cls,WhereBuilder.b("userID", "=", GlobalVarManage.getPatientID()).and("belongModule", "=", belongModule));
	}
	
	public void removeCache(Class<?> cls) {//针对用户的
		removeCache(cls,WhereBuilder.b("userID", "=", GlobalVarManage.getPatientID()));
	}
	
	public void removeCache(Object objs){
		try {
			dbUtils.delete(objs);
		} catch (DbException e) {
			e.printStackTrace();
		}
	}
	
	public void clearAll(Class<?> cls) {
		try {
			dbUtils.deleteAll(cls);
		} catch (DbException e) {
			e.printStackTrace();
		}
	}
	
	public void addCache(Object obj) {
		try {
			dbUtils.save(obj);
		} catch (DbException e) {
			e.printStackTrace();
		}
	}
	
	public void updateCache(Object obj) {
		try {
			dbUtils.update(obj);
		} catch (DbException e) {
			e.printStackTrace();
		}
	}
	public void update(Object obj,WhereBuilder whereBuilder,String... updataColumns) {
		try {
			dbUtils.update(obj,whereBuilder,updataColumns);
		} catch (DbException e) {
			e.printStackTrace();
		}
	}
	
	public void addAll(List<?> objs) {
		try {
			dbUtils.saveAll(objs);
		} catch (DbException e) {
			e.printStackTrace();
		}

	}
	
	public <T> T findCacheById(Class<T> cls,Object id){
		T r=null;
		try {
			r = dbUtils.findById(cls, id);
		} catch (DbException e) {
			e.printStackTrace();
		}
		return r;
	}
	
	/**
	 * A DbException and a query with no match both give null, so callers cannot tell them apart.
	 */
	public <T> T findFirst(Selector selector){
		T r=null;
		try {
			r = dbUtils.findFirst(selector);
		} catch (DbException e) {
			e.printStackTrace();
		}
		return r;
	}
	
	public <T> List<T> findAllUserCache(Class<T> cls) {//获取当前用户的
		List<T> alist = null;
		try {
			// Rows are filtered by the patient ID read at the moment of the call, so switching
			// patients changes what is returned.
			alist = dbUtils.findAll(Selector.from(cls).where("userID", "=", GlobalVarManage.getPatientID()));
		} catch (DbException e) {
			e.printStackTrace();
		}
		return alist;
	}
	
	public <T> List<T> findAllCacheBelongModule(Class<?> cls,String belongModule){
		List<T> alist = null;
		try {
			// Both conditions must hold: the row's userID is the current patient ID and its
			// belongModule is the given key.
			alist = dbUtils.findAll(Selector.from(cls).where("userID", "=", GlobalVarManage.getPatientID()).and(WhereBuilder.b("belongModule", "=", belongModule)));
		} catch (DbException e) {
			e.printStackTrace();
		}
		return alist;
	}
	
	public <T> List<T> findAllCache(Class<T> cls) {
		List<T> alist = null;
		try {
			alist = dbUtils.findAll(cls);
		} catch (DbException e) {
			e.printStackTrace();
		}
		return alist;
	}
}
