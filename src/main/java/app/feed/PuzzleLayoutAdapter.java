/*
 * Renders a list of non-interactive SquarePuzzleView previews, one per PuzzleLayout supplied
 * through setLayouts, and reports taps to an optional OnPieceClickListener. On a tap, the listener
 * receives the layout plus its template type when it is an IndexedPuzzleLayout or
 * LinePuzzleLayout, and 0 otherwise. The listener field is read at click time, so setListener may
 * be called before or after setLayouts.
 */
package app.feed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.selfiecamerahd.bestselfiecam.selfiefiters.R;
import com.xiaopo.flying.puzzle.PuzzleLayout;
import com.xiaopo.flying.puzzle.SquarePuzzleView;

import d.d.a.puzzle.IndexedPuzzleLayout;
import d.d.a.puzzle.LinePuzzleLayout;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;

public class PuzzleLayoutAdapter extends RecyclerView.Adapter<PuzzleLayoutAdapter.PuzzleViewHolder> {

    private List<PuzzleLayout> layouts = new ArrayList<>();
    private TreeSet<Integer> hashSet = new TreeSet<>();
    private OnPieceClickListener listener;

    public static class PuzzleViewHolder extends RecyclerView.ViewHolder {
        SquarePuzzleView puzzleView;

        public PuzzleViewHolder(View itemView) {
            super(itemView);
            puzzleView = (SquarePuzzleView) itemView.findViewById(R.id.puzzle);
        }
    }

    @Override
    public PuzzleViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View puzzleView = inflater.inflate(R.layout.single_collage_layout, parent, false);
        return new PuzzleViewHolder(puzzleView);
    }

    @Override public void onBindViewHolder(PuzzleViewHolder holder, int position) {
        final PuzzleLayout layout = layouts.get(position);
        // Lines and the outer border make the cells visible, and touch is turned off so the
        // preview cannot be edited.
        holder.puzzleView.setNeedDrawLine(true);
        holder.puzzleView.setNeedDrawOuterLine(true);
        holder.puzzleView.setTouchEnable(false);
        holder.puzzleView.setPuzzleLayout(layout);

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                if (listener != null) {
                    // The second argument to onItemClick is this template type, not the adapter
                    // position. For example, a LinePuzzleLayout of type 3 reports 3 wherever it
                    // sits in the list.
                    int index = 0;
                    if (layout instanceof IndexedPuzzleLayout) {
                        index = ((IndexedPuzzleLayout) layout).getTemplateType();
                    } else if (layout instanceof LinePuzzleLayout) {
                        index = ((LinePuzzleLayout) layout).getTemplateType();
                    }
                    listener.onItemClick(layout, index);
                }
            }
        });
    }

    @Override public int getItemCount() {
        // The null check covers a call to setLayouts(null), which makes the list empty.
        return layouts == null ? 0 : layouts.size();
    }

    public void setListener(OnPieceClickListener listener) {
        this.listener = listener;
    }

    public void setLayouts(List<PuzzleLayout> mLayouts) {
        // Keeps the caller's list by reference and rebinds every row.
        this.layouts = mLayouts;
        notifyDataSetChanged();
    }

    public interface OnPieceClickListener {
        void onItemClick(PuzzleLayout puzzleLayout, int position);
    }

}
