/*
 * Stacks one inflated row per Article inside this LinearLayout. The first row shows a large cover
 * sized to the screen width with its title, and each later row shows a title with a small
 * thumbnail and a divider that is hidden on the last row. Callers set the articles and the image
 * loader, then call autoLayoutChild; each call appends rows without removing earlier ones. Every
 * row carries its Article as a tag, and a shared click listener opens the article detail page with
 * that article's URL.
 */
package com.lannerio.android.ui.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lannerio.android.AppContext;
import com.lannerio.android.R;
import com.lannerio.android.db.jz.Article;
import com.lannerio.android.ui.ArticleDetailActivity;
import com.lannerio.android.utils.ImageLoader;
import com.lannerio.android.utils.ImageUtils;
import com.lannerio.android.utils.UIUtils;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("NewApi")
public class CustomAutoLinearLayout extends LinearLayout{

	private List<Article> datas = new ArrayList<Article>();
	private LayoutInflater mLayoutInflater;
	private View mIssueLayout;
	private TextView mArticleTitle;
	private ImageView mArticleInset;
	private TextView mHotArticleTitle;
	private ImageView mHotArticleCover;
	private View mHotArticleLayout;
	private View mArticleLayout;
	private View line;
	/**
	 * Must be set before autoLayoutChild, since initLayout fetches an image through it for every
	 * row.
	 */
	ImageLoader mImageLoader;
	private View.OnClickListener mOnClickListener;


	public CustomAutoLinearLayout(Context context) {
		super(context);
		init(context);
	}

	public CustomAutoLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public CustomAutoLinearLayout(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(final Context context){
		mLayoutInflater = LayoutInflater.from(context);
		mOnClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The tag is the Article set on the tapped row in initLayout.
				Article article = (Article)v.getTag();
				Intent intent = new Intent(context,ArticleDetailActivity.class);
				intent.putExtra("article_content_url", article.url);
				UIUtils.startActivityWrapper(context,intent);
			}
		};
	}

	/**
	 * Rebinds the row fields to the views of the given row, so after a loop they point at the last
	 * row built.
	 */
	private void findViewById(View convertView){
		mArticleTitle = (TextView)convertView.findViewById(R.id.jz_tv_article_title);
		mArticleInset = (ImageView)convertView.findViewById(R.id.jz_iv_article_inset);
		mHotArticleTitle = (TextView)convertView.findViewById(R.id.jz_tv_hot_article_title);
		mHotArticleCover = (ImageView)convertView.findViewById(R.id.jz_iv_hot_artivle_cover);
		mHotArticleLayout = (View)convertView.findViewById(R.id.jz_fl_hot_article);
		mArticleLayout = (View)convertView.findViewById(R.id.jz_fl_article);
		line=(View)convertView.findViewById(R.id.jz_article_line);
	}

	public void setDatas(List<Article> datas){
		this.datas = datas;
	}

	public void setImageLoader(ImageLoader mImageLoader){
		this.mImageLoader = mImageLoader;
	}


	public void autoLayoutChild(){
		if(datas != null&&datas.size()>0){
			for(int i = 0;i<datas.size();i++){
				initLayout(i);
			}
		}
	}


	public void initLayout(int position){
		Article mArticle = datas.get(position);
		if(position == 0){
			mIssueLayout = mLayoutInflater.inflate(R.layout.jz_listitem_issue, null);
			findViewById(mIssueLayout);
			mHotArticleLayout.setVisibility(View.VISIBLE);
			mArticleLayout.setVisibility(View.GONE);
			mHotArticleTitle.setText(mArticle.title);
			// Cover width is the screen width minus the left content margin on both sides, e.g.
			// 1080 - 2*30 = 1020 for a 30 px margin; setImageViewSize gets it with the article's
			// image height and width.
			int mScreenWidth = AppContext.mScreenWidth-(int)getResources().getDimension(R.dimen.jz_content_margin_left)*2;
			ImageUtils.setImageViewSize(mHotArticleCover,mArticle.getImage_h(), mArticle.getImage_w(), mScreenWidth);
			mImageLoader.get(mArticle.title_image_url,mHotArticleCover);
			mHotArticleLayout.setTag(mArticle);
			mHotArticleLayout.setOnClickListener(mOnClickListener);
			this.addView(mIssueLayout);
		}else{
			mIssueLayout = mLayoutInflater.inflate(R.layout.jz_listitem_issue, null);
			findViewById(mIssueLayout);
			mHotArticleLayout.setVisibility(View.GONE);
			mArticleLayout.setVisibility(View.VISIBLE);
			// The divider under a small row is hidden only for the last article.
			if(position==datas.size()-1){
				line.setVisibility(View.GONE);
				
			}else{
				line.setVisibility(View.VISIBLE);
			}
			mArticleTitle.setText(mArticle.title);
			// Small rows request the _100.jpg variant of the title image URL.
			mImageLoader.get(mArticle.title_image_url+"_100.jpg",mArticleInset);
			mArticleLayout.setTag(mArticle);
			mArticleLayout.setOnClickListener(mOnClickListener);
			this.addView(mIssueLayout);

		}


	}


}
