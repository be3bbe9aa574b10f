/*
 * Adapts a list of CommentItem objects into rows for an Android list view, each built from the
 * listitem_comment layout. Callers fill or reset the backing list through addDatas, addData and
 * clearData. None of these refresh the view, so callers must call notifyDataSetChanged afterwards.
 * getView recycles rows through a Holder kept in the view tag and hands each row's widgets to
 * setCommentItem. setCommentItem loads the avatar through the shared ImageLoader and writes the
 * name, the text and two formatted times.
 */
package com.lannerio.android.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lannerio.android.AppContext;
import com.lannerio.android.R;
import com.lannerio.android.bean.CommentItem;
import com.lannerio.android.ui.VideoPlayActivity;
import com.lannerio.android.utils.ImageLoader;
import com.lannerio.android.utils.UIUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 相册评论
 */
public class AlbumCommentAdapter extends BaseAdapter{
	
    /**
     * Backing list, created empty in the constructor and never replaced, so getCount, getItem and
     * getView all read this same list.
     */
    private List<CommentItem> datas;
    
    private LayoutInflater inflater;
    private Context context;
    private ImageLoader imageLoader;
	private DateFormat format;
	private String videoUrl;
 

	/**
	 * A position of -1 appends the whole batch in order. Any other value inserts each item at that
	 * same index, so the batch ends up reversed: inserting [A, B] at 0 into [X] gives [B, A, X]. A
	 * position outside 0..size makes List.add throw.
	 */
	public void addDatas(List<CommentItem> data,int position){
        if(position == -1)
            this.datas.addAll(data);
        else
            for(CommentItem item : data){
                datas.add(position,item);
            }
    }

    /**
     * Inserts a single item; like addDatas, it leaves refreshing the view to the caller.
     */
    public void addData(CommentItem commentItem,int position){
        datas.add(position,commentItem);
    }

    public void clearData(){
        if(this.datas !=null)
            this.datas.clear();
    }

	@Override
	public int getViewTypeCount() {
		//有几种Item布局
		return 2;
	}

	/**
	 * Only the first row reports SHOW_IMAGE (1), and every other row reports HIDE_IMAGE (0). Both
	 * values stay below the count of 2 from getViewTypeCount, as ListView requires for view types.
	 */
	@Override
	public int getItemViewType(int position) {
		if(position == 0)
			return ItemType.SHOW_IMAGE;
		else return ItemType.HIDE_IMAGE;
	};


    public AlbumCommentAdapter(Context context,ImageLoader imageloader){
    	this.imageLoader = imageloader;
    	this.context = context;
        this.datas = new ArrayList<CommentItem>();
        format = new DateFormat();
        this.inflater = LayoutInflater.from(context);

    }

    @Override
    public int getCount() {
        return datas.size();
    }

    @Override
    public CommentItem getItem(int position) {
        return datas.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row id is just the position, so an item's id changes when other items are inserted
        // ahead of it.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View view ;
        Holder holder ;
        CommentItem commentItem = datas.get(position);
        // A recycled row already carries the Holder set in its tag when it was first inflated, so
        // its child views are not looked up again.
        if(convertView!=null){
            view = convertView ;
            holder = (Holder)view.getTag() ;
        }else{
            holder =new  Holder();
            view = inflater.inflate(R.layout.listitem_comment, null);
            holder.user_name = (TextView) view.findViewById(R.id.tv_user_name);
            holder.comment_content = (TextView) view.findViewById(R.id.tv_comment_content);
            holder.hours = (TextView) view.findViewById(R.id.tv_time_hour);
            holder.day = (TextView) view.findViewById(R.id.tv_time_day);
            holder.user_avatar = (ImageView) view.findViewById(R.id.iv_comment_icon);
            view.setTag(holder);
        }

        if(holder!=null){
            setCommentItem(holder,commentItem);
        }

        return view;
    }

    private void setCommentImage(final Holder holder,CommentItem commentItem){
    	int hight = getRightImageHight(20);
    	UIUtils.setImageViewSize(holder.photo, hight, AppContext.mScreenWidth, AppContext.mScreenWidth);
		String commentType = commentItem.getComment_type();
		if("photo".equals(commentType)){
			imageLoader.get(commentItem.getPhoto(), holder.photo);
		}else if("video".equals(commentType)){
			holder.video_play_icon.setVisibility(View.VISIBLE);
			holder.photo.setVisibility(View.VISIBLE);
			videoUrl = commentItem.getVideo_url();
			holder.photo.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent  = new Intent(context, VideoPlayActivity.class);
					intent.putExtra("video_path", videoUrl);
					context.startActivity(intent); 
				}
			});
			imageLoader.get(commentItem.getVideo(), holder.photo);
		}
	}

   
   /**
    * The avatar request appends _200.jpg to the stored avatar value, and no request is made when
    * that value is empty.
    */
   private void setCommentItem(final Holder holder,CommentItem commentItem){
	   if(!TextUtils.isEmpty(commentItem.getAvatar()))
    		imageLoader.get(commentItem.getAvatar()+"_200.jpg", holder.user_avatar);
       long time ;
       // isFlag marks a creation time that is already in milliseconds. Otherwise created_at is in
       // seconds and is scaled, so 1500 s becomes 1,500,000 ms, the unit DateFormat.format takes.
       if(commentItem.isFlag()){
           time = commentItem.getCreated_at();
       }else{
           time = commentItem.getCreated_at()*1000L ;
       }
       holder.comment_content.setText(commentItem.getText());
       holder.user_name.setText(commentItem.getName());
       // Both labels format the same instant, one with the hour-minute pattern and one with the
       // date pattern, each read from string resources.
       holder.hours.setText(DateFormat.format(context.getString(R.string.time_hhmmformat),  time));
       holder.day.setText(DateFormat.format(context.getString(R.string.time_yymmddformat),  time));
   }
   
   private int getRightImageHight(int padding){
   	return AppContext.mScreenWidth - UIUtils.dip2px(context, padding);
   }



    /**
     * Holds the child views looked up once per inflated row, so a recycled row can be refilled
     * without calling findViewById again.
     */
    static class Holder{
        private TextView user_name;
        private TextView comment_content;
        private TextView hours;
        private TextView day;
        private ImageView user_avatar;
        private ImageView photo;
        private ImageView video_play_icon;
   }

	/**
	 * Constants returned by getItemViewType; they must stay below the count returned by
	 * getViewTypeCount.
	 */
	interface ItemType{
		int SHOW_IMAGE = 1;
		int HIDE_IMAGE = 0;
	}
}
