/*
 * Lists sticker categories as icons. Tapping one builds a StickersFragment with the category name
 * under "sticker_category" and shows it through the supplied FragmentManager. Row count comes from
 * the names array, and icons are looked up by the same position.
 */
package app.feed;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import app.home.StickersFragment;

import com.selfiecamerahd.bestselfiecam.selfiefiters.R;

public class StickerCategoryAdapter extends
		RecyclerView.Adapter<StickerCategoryAdapter.CategoryViewHolder> {
	/**
	 * Parallel to categoryNames: row i uses icon i and name i. This array must therefore be at
	 * least as long as the names array, which sets the row count.
	 */
	private int[] categoryIcons;
	private String[] categoryNames;
	private Context context;
	private FragmentManager fragmentManager;

	public StickerCategoryAdapter(Context context, int[] categoryIcons,
			String[] categoryNames, FragmentManager fragmentManager) {
		this.context = context;
		this.categoryIcons = categoryIcons;
		this.categoryNames = categoryNames;
		this.fragmentManager = fragmentManager;
	}

	public class CategoryViewHolder extends RecyclerView.ViewHolder {
		private RelativeLayout categoryTab;
		private ImageView categoryIcon;

		public CategoryViewHolder(View v) {
			super(v);
			categoryTab = (RelativeLayout) v.findViewById(R.id.category_tab);
			categoryIcon = (ImageView) v.findViewById(R.id.category_icon);
		}

	}

	@Override
	public int getItemCount() {
		return categoryNames.length;
	}

	@Override
	public void onBindViewHolder(CategoryViewHolder holder, final int position) {

		holder.categoryIcon.setImageResource(categoryIcons[position]);
		holder.categoryTab.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// A fresh fragment is built on every tap. The same tag "fragment_edit_name" is
				// passed to show for every category.
				StickersFragment stickersFragment = new StickersFragment();
				Bundle args = new Bundle();
				args.putString("sticker_category", categoryNames[position]);
				stickersFragment.setArguments(args);
				stickersFragment.show(fragmentManager,
						"fragment_edit_name");

			}
		});

	}

	@Override
	public CategoryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View itemView = LayoutInflater.from(context).inflate(
				R.layout.single_sticker_category_item, parent, false);
		return new CategoryViewHolder(itemView);
	}
}
