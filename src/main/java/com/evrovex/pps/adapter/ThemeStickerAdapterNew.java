/*
 * Shows sticker images in a grid and adds one footer row after them once the list has at least one
 * item. getItemCount reserves the extra position for the footer. getItemViewType gives that
 * position the FOOTER type. onAttachedToRecyclerView makes the footer span a whole grid row. Taps
 * are passed to the OnItemClickListener, either as the item position or as a footer tap. The
 * listener must be set before any row is tapped, because both click handlers call it directly.
 */
package com.evrovex.pps.adapter;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.evrovex.library.common.utils.image.ImageUtils;
import com.evrovex.pps.R;
import com.evrovex.pps.network.entity.TemplateListEntity;
import com.evrovex.pps.utils.QiniuUtils;
import com.evrovex.pps.widget.Rectangle1p1Layout;

import java.util.ArrayList;

public class ThemeStickerAdapterNew extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

	private Context mContext;
	/**
	 * Kept by reference from the constructor, so changes the caller makes to this list appear here
	 * once the view is refreshed.
	 */
	private ArrayList<TemplateListEntity.DataBean> mList;
	private OnItemClickListener mOnItemClickListener;
	/**
	 * Read only in onBindViewHolder, so a change through setFootViewVisible shows up the next time
	 * the footer row is bound.
	 */
	private boolean isFooterVisible = false;
	private static final int COMMON = 0;
	private static final int FOOTER = 1;

	public ThemeStickerAdapterNew(Context context, ArrayList<TemplateListEntity.DataBean> data) {
		this.mContext = context;
		this.mList = data; 
	}
	
	public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
		this.mOnItemClickListener = onItemClickListener;
	}

	public void setFootViewVisible(boolean isVisible) {
		isFooterVisible = isVisible;
	}

	@Override
	public int getItemCount() {
		// With 10 stickers this returns 11 and the footer sits at position 10; an empty list gives
		// 0, so no footer is shown.
		return mList.size() > 0 ? (mList.size() + 1) : mList.size();
	}

	//根据不同的position 返回不同的值
	@Override
	public int getItemViewType(int position) {
		// Any position at or past the list size, which in practice is only the last one, is the
		// footer.
		return position < mList.size() ? COMMON : FOOTER;
	}

	@Override
	public long getItemId(int position) {
		// Ids follow the position, not the sticker, so they shift when items are inserted or
		// removed.
		return position;
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
		switch (getItemViewType(position)) {
			// The literal 0 here is the same value as COMMON.
			case 0:
				ViewHolder viewHolder = (ViewHolder) holder;
				final TemplateListEntity.DataBean sticker = mList.get(position);
				String imageUrl = "";
				// resImg is preferred, and img is used when resImg is null or empty.
				if(!TextUtils.isEmpty(sticker.resImg))
					imageUrl = sticker.resImg;
				else
					imageUrl = sticker.img;
				// The crop parameters from getNewCorpParams are appended to whichever URL was
				// chosen.
				ImageUtils.showVerticalRadius5(mContext, imageUrl + QiniuUtils.getNewCorpParams(), viewHolder.pic);
				viewHolder.root_layout.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Reports the position captured at bind time.
						mOnItemClickListener.onClick(position);
					}
				});
				break;
			case FOOTER:
				FootViewHolder footViewHolder = (FootViewHolder)holder;
				// A hidden footer still takes up its position; only its text is set to GONE.
				if (isFooterVisible) {
					footViewHolder.tvFindBefore.setVisibility(View.VISIBLE);
					footViewHolder.tvFindBefore.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							mOnItemClickListener.onFindBeforeClick();
						}
					});
				} else {
					footViewHolder.tvFindBefore.setVisibility(View.GONE);
				}
				break;
		}
	}

	@Override
	public void onAttachedToRecyclerView(RecyclerView recyclerView) {
		super.onAttachedToRecyclerView(recyclerView);
		RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
		// Only a GridLayoutManager gets a span lookup; any other layout manager is left unchanged.
		if (manager instanceof GridLayoutManager) {
			final GridLayoutManager gridLayoutManager = (GridLayoutManager) manager;
			gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
				@Override
				public int getSpanSize(int position) {
					// With a span count of 3, the footer takes all 3 columns and each sticker
					// takes 1.
					return isFooter(position) ? gridLayoutManager.getSpanCount() : 1;
				}
			});
		}
	}

	public boolean isFooter(int position) {
		// True only for the last position: with a count of 11, only position 10 matches, and with
		// a count of 0 nothing matches.
		return position < getItemCount() && position >= getItemCount() - 1;
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

		// Stays null for an unknown viewType, but getItemViewType only produces COMMON or FOOTER.
		RecyclerView.ViewHolder holder = null;
		View view = null;
		switch (viewType){
			case COMMON:
				view = LayoutInflater.from(mContext).inflate(R.layout.pps_sticker_item, parent, false);
				holder = new ViewHolder(view);
				break;
			case FOOTER:
				view = LayoutInflater.from(mContext).inflate(R.layout.find_before, parent, false);
				holder = new FootViewHolder(view);
				break;
		}
		return holder;
	}

	public interface OnItemClickListener {
		void onClick(int position);
		void onFindBeforeClick();
	}
	
	class ViewHolder extends RecyclerView.ViewHolder {
		Rectangle1p1Layout root_layout;
		ImageView pic;

		public ViewHolder(View itemView) {
			super(itemView);
			root_layout = (Rectangle1p1Layout)itemView.findViewById(R.id.root_layout);
			pic = (ImageView)itemView.findViewById(R.id.pic);
		}
	}

	/**
	 * 底部视图
	 */
	public class FootViewHolder extends RecyclerView.ViewHolder {
		public TextView tvFindBefore;
		public FootViewHolder(View view) {
			super(view);
			tvFindBefore = (TextView) view.findViewById(R.id.find_before);
		}
	}
}
