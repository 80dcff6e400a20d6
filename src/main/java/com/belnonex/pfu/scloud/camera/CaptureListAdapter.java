/*
 * Backs a RecyclerView list of captured pages. It keeps a flat list that mixes page entries with
 * spacer and section-header entries, plus a set of selected positions. In both-side mode setItems
 * groups pages into numbered sections, each opened by a front-side page; in single-side mode only
 * the pages are listed. Binding fills each page row with a cached or asynchronously loaded
 * thumbnail, the date, a document type icon and a side label, and routes taps, long presses and
 * handle drags to the OnActionListener. Most drag-and-drop moves and both-side deletions first
 * patch the flat list and page sides in place with fine-grained notifications, then rebuild the
 * list from m_cameraScanInfo.items and refresh the section headers.
 */
package com.belnonex.pfu.scloud.camera;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.belnonex.pfu.mobilemodule.CameraScanLog;
import com.belnonex.pfu.scansnapcloud.R;
import com.belnonex.pfu.scloud.MyApplication;
import com.belnonex.pfu.scloud.util.CommonUtils;
import com.belnonex.pfu.scloud.util.ImageCache;
import com.belnonex.pfu.scloud.util.MyDateUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.RejectedExecutionException;

class CaptureListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final static String TAG = "CaptureListAdapter";

    /**
     * Flat display list. Each entry is a CapturedItem page, a DummyItem spacer or a SectionItem
     * header, and its index is the adapter position used throughout this class.
     */
    private final List<CapturedList.BaseItem> m_values = new ArrayList<>();
    /**
     * Selected adapter positions. The keys are positions in m_values, not item identities. While
     * the array is non-empty, onBindViewHolder puts page rows into selection mode.
     */
    private final SparseBooleanArray m_selection = new SparseBooleanArray();

    /**
     * Supplies the mode flag, the document type and the page list that setItems rebuilds from. It
     * must be assigned before setItems runs, because setItems reads isBothSideMode from it.
     */
    private CameraScanInfo m_cameraScanInfo;
    private final CaptureListAdapter.OnActionListener m_contentViewActionListener;

    /**
     * Section title strings, read once from the app resources; getSectionFormat picks one of them
     * for a section number.
     */
    private final String sectionFormat;
    private final String sectionFormat1;
    private final String sectionFormat2;
    private final String sectionFormat3;
    private final String sectionFormat_Digit1;

    CaptureListAdapter(CaptureListAdapter.OnActionListener listener, CameraScanInfo cameraScanInfo) {
        m_contentViewActionListener = listener;
        m_cameraScanInfo = cameraScanInfo;
        sectionFormat = MyApplication.getAppContext().getResources().getString(R.string.captured_list_section);
        sectionFormat1 = MyApplication.getAppContext().getResources().getString(R.string.captured_list_section_page1);
        sectionFormat2 = MyApplication.getAppContext().getResources().getString(R.string.captured_list_section_page2);
        sectionFormat3 = MyApplication.getAppContext().getResources().getString(R.string.captured_list_section_page3);
        sectionFormat_Digit1 = MyApplication.getAppContext().getResources().getString(R.string.captured_list_section_page_digit1);
        setItems(cameraScanInfo.items);
    }

    /**
     * Empties the display list and the selection without calling any notify method.
     */
    public void destroy() {
        CameraScanLog.d(TAG, "destroy");
        m_values.clear();
        m_selection.clear();
    }

    /**
     * Replaces the scan info and rebuilds the list. No notify call is made here.
     */
    public void reset(CameraScanInfo cameraScanInfo) {
        m_cameraScanInfo = cameraScanInfo;
        setItems(cameraScanInfo.items);
    }

    /**
     * Rebuilds m_values from the page list, clears the selection and makes no notify call. In
     * both-side mode each section is a DummyItem, a numbered SectionItem, then its pages. A
     * section opens at the first page and at every FRONT page, and one trailing DummyItem closes
     * the list. Example: pages FRONT, BACK, FRONT give Dummy, Section 1, FRONT, BACK, Dummy,
     * Section 2, FRONT, Dummy. A null list leaves the adapter empty.
     */
    private void setItems(List<CapturedItem> capturedList) {
        m_values.clear();
        m_selection.clear();
        if (capturedList == null) {
            return;
        }
        if (m_cameraScanInfo.isBothSideMode) {
            int currentSection = 0;
            for (CapturedItem capturedItem : capturedList) {
                // The first page opens section 1 even when its side is BACK.
                if ((currentSection == 0) || (capturedItem.scanningSide == ScanningSide.FRONT)) {
                    // 表面の場合
                    m_values.add(new CapturedList.DummyItem());
                    currentSection++;
                    m_values.add(new CapturedList.SectionItem(getSectionFormat(currentSection), currentSection));
                }
                m_values.add(capturedItem);
            }
            m_values.add(new CapturedList.DummyItem());
        } else {
            // Single-side mode lists the pages alone, with no spacers or headers.
            m_values.addAll(capturedList);
        }
    }

    /**
     * Chooses a title string from the last two decimal digits of the number. Traces: 1 gives
     * sectionFormat1. 2 has one=2 and ten=0, so it gives sectionFormat2. 12 has ten=1, so every
     * digit test fails and sectionFormat is returned. 21 gives sectionFormat_Digit1. 112 has ten=1
     * and also gives sectionFormat. 0, the number given to headers inserted by addSection, gives
     * sectionFormat.
     */
    private String getSectionFormat(int position) {
        final int ten = (position / 10) % 10;
        final int one = position % 10;

        // Checked before the digit rules so that 1 gets its own string rather than
        // sectionFormat_Digit1.
        if (1 == position) {
            return sectionFormat1;
        }
        if (3 == one && 1 != ten) {
            return sectionFormat3;
        }
        if (2 == one && 1 != ten) {
            return sectionFormat2;
        }
        if (1 == one && 1 != ten) {
            return sectionFormat_Digit1;
        }
        return sectionFormat;
    }

    /**
     * Rebinds every SectionItem from one entry before position to the end of the list, so headers
     * past an edit pick up their rebuilt titles. A position of 0 or less starts the scan at index
     * 0.
     */
    private void resetSection(int position) {
        int start = position < 1 ? 0 : position - 1;
        for (int i = start; i < m_values.size(); i++) {
            if (m_values.get(i) instanceof CapturedList.SectionItem) {
                notifyItemChanged(i);
            }
        }
    }

    /**
     * View types are the resource ids returned by each entry's getType.
     */
    @Override
    public int getItemViewType(int position) {
        return m_values.get(position).getType();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == R.id.dummy_type) {
            final View dummy = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.fragment_capture_list_dummy, parent, false);
            return new CaptureListAdapter.DummyViewHolder(dummy);
        } else if (viewType == R.id.section_type) {
            final View section = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.fragment_capture_list_section, parent, false);
            return new CaptureListAdapter.SectionViewHolder(section);
        }

        // Any type other than dummy or section inflates a page row.
        final View content = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.fragment_capture_list_content, parent, false);
        return new ContentViewHolder(content);
    }

    /**
     * Binds one entry. Spacer rows need nothing and section rows get their title. Page rows have
     * every view reset on each bind, because holders are recycled between entries.
     */
    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        Log.d(TAG, "position=" + position);
        final CapturedList.BaseItem baseItem = m_values.get(position);
        if (baseItem.getType() == R.id.dummy_type) {
            //none
        } else if (baseItem.getType() == R.id.section_type) {
            final CapturedList.SectionItem item = (CapturedList.SectionItem) baseItem;
            ((SectionViewHolder) holder).m_titleView.setText(item.m_title);
        } else {
            final CapturedItem capturedItem = (CapturedItem) baseItem;
            final ContentViewHolder contentHolder = (ContentViewHolder) holder;

            // Cancel if already loading
            final CaptureImageLoadTask oldTask = (CaptureImageLoadTask) contentHolder.m_thumbnailView.getTag();
            // The holder's tag holds the load task started for the entry it showed before.
            // Cancelling it makes AsyncTask skip onPostExecute, so a late bitmap from that entry
            // is not delivered to this reused view.
            if (oldTask != null) {
                oldTask.cancel(true);
            }
            // Start loading
            contentHolder.m_progressBar.setVisibility(View.VISIBLE);
            // The thumbnail is hidden and cleared, with the spinner showing, until a bitmap is
            // ready.
            contentHolder.m_thumbnailView.setVisibility(View.INVISIBLE);
            contentHolder.m_thumbnailView.setImageDrawable(null);
            String thumbnailId = capturedItem.thumbnailId;
            // A page with no thumbnail id shows the bundled no_image bitmap, which is decoded
            // again on every bind.
            if (TextUtils.isEmpty(thumbnailId)) {
                Bitmap bitmap_no_image = BitmapFactory.decodeResource(MyApplication.getAppContext().getResources(), R.drawable.no_image);
                contentHolder.m_thumbnailView.setImageBitmap(bitmap_no_image);
                contentHolder.m_thumbnailView.setVisibility(View.VISIBLE);
                contentHolder.m_progressBar.setVisibility(View.INVISIBLE);
            } else {
                // A cache hit is shown at once. A miss starts a load task that is given the
                // holder's image and progress views.
                Bitmap bitmap = ImageCache.get(thumbnailId);
                if (bitmap == null) {
                    // Retry until the executor accepts the task
                    while (true) {
                        // THREAD_POOL_EXECUTOR throws RejectedExecutionException when it cannot
                        // take more work. Each rejection is logged, and the submit is retried
                        // after 50 ms inside this same bind call, ignoring interruptions, until it
                        // is accepted.
                        try {
                            CaptureImageLoadTask task = new CaptureImageLoadTask(contentHolder.m_thumbnailView, contentHolder.m_progressBar);
                            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, thumbnailId);
                            // The tag is set only after the executor accepts the task, so a
                            // rejected attempt never becomes the task cancelled on the next bind.
                            contentHolder.m_thumbnailView.setTag(task);
                            break;
                        } catch (RejectedExecutionException e) {
                            CameraScanLog.e(TAG, thumbnailId, e);
                            try {
                                Thread.sleep(50);
                            } catch (InterruptedException ex) {
                                //do nothing.
                            }
                        }
                    }
                } else {
                    contentHolder.m_thumbnailView.setImageBitmap(bitmap);
                    contentHolder.m_thumbnailView.setVisibility(View.VISIBLE);
                    contentHolder.m_progressBar.setVisibility(View.INVISIBLE);
                }
            }

            //scanDate
            contentHolder.m_scanDateView.setText(MyDateUtils.parseTime(capturedItem.scanDate));
            //docType
            if (m_cameraScanInfo.documentType == 5) {
                // For document type 5 the icon is hidden. Other types decode the icon that
                // CommonUtils.getDocumentTypeIcon returns for the type.
                contentHolder.m_docTypeIconView.setVisibility(View.INVISIBLE);
            } else {
                Bitmap docTypeBitmap = BitmapFactory.decodeResource(MyApplication.getAppContext().getResources(), CommonUtils.getDocumentTypeIcon(m_cameraScanInfo.documentType));
                contentHolder.m_docTypeIconView.setImageDrawable(null);
                contentHolder.m_docTypeIconView.setImageBitmap(docTypeBitmap);
            }
            //side
            if (m_cameraScanInfo.isBothSideMode) {
                // The side label appears only in both-side mode. Otherwise it is blanked, so a
                // recycled row does not keep an old label.
                contentHolder.m_sideView.setText(capturedItem.scanningSide.toFaceString());
            } else {
                contentHolder.m_sideView.setText("");
            }

            // While a selection exists the drag handle is hidden. Otherwise a long press on the
            // handle asks the listener to start dragging this holder.
            if (m_selection.size() > 0) {
                contentHolder.m_handleLayout.setVisibility(View.INVISIBLE);
                contentHolder.m_handleLayout.setOnTouchListener(null);
            } else {
                contentHolder.m_handleLayout.setVisibility(View.VISIBLE);
                contentHolder.m_handleLayout.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        m_contentViewActionListener.onStartDrag(holder);
                        return true;
                    }
                });
            }
            // A long press anywhere on the row reports holder.getAdapterPosition(), read when the
            // event fires rather than the bound position, so it reflects moves made after this
            // bind.
            contentHolder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    m_contentViewActionListener.onItemSelected(holder.getAdapterPosition());
                    return true;
                }
            });
            // While a selection exists, a tap reports the current position to onItemSelected.
            // Otherwise a tap passes the bound CapturedItem to onItemClicked.
            if (m_selection.size() > 0) {
                contentHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        m_contentViewActionListener.onItemSelected(holder.getAdapterPosition());
                    }
                });
            } else {
                contentHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        m_contentViewActionListener.onItemClicked(capturedItem);
                    }
                });
            }
            // Selection is looked up by the bound position. Selected rows show the check mark on
            // the list choice color; other rows get the row selector drawable back.
            if (isSelected(position)) {
                contentHolder.m_checkMarkView.setVisibility(View.VISIBLE);
                contentHolder.itemView.setBackgroundColor(MyApplication.getAppContext().getResources().getColor(R.color.listChoiceColor));
            } else {
                contentHolder.m_checkMarkView.setVisibility(View.INVISIBLE);
                contentHolder.itemView.setBackground(MyApplication.getAppContext().getResources().getDrawable(R.drawable.selector_for_trace_row));
            }
        }
    }

    @Override
    public int getItemCount() {
        return m_values == null ? 0 : m_values.size();
    }

    public Object getItem(int position) {
        return m_values.get(position);
    }

    /**
     * Index of the last entry, or -1 when the list is empty.
     */
    public int getLastPosition() {
        return m_values.size() - 1;
    }

    /**
     * Linear search for the page with the given captured id. An empty id or an empty list returns
     * 0. An id that matches no page returns m_values.size(), one past the last index, because the
     * loop then runs to the end without breaking.
     */
    public int getPosition(String capturedId) {
        if (TextUtils.isEmpty(capturedId) || m_values.isEmpty()) {
            return 0;
        }
        int i = 0;
        for (CapturedList.BaseItem item : m_values) {
            if (item instanceof CapturedItem) {
                CapturedItem capturedItem = (CapturedItem) item;
                if (TextUtils.equals(capturedItem.capturedId, capturedId)) {
                    break;
                }
            }
            i++;
        }
        return i;
    }

    /**
     * Treats the page now at dropPosition as the moved one. Equal positions return at once.
     */
    void dragAndDrop(int dragPosition, int dropPosition) {
        if (dragPosition == dropPosition) {
            return;
        }
        final CapturedItem movedItem = (CapturedItem) getItem(dropPosition);
        Log.d(TAG, "dragAndDrop:dragPos -> dropPos=" + dragPosition + " -> " + dropPosition);
        Log.d(TAG, "movedItem=" + movedItem.scanningSide.toFaceString());

        boolean isMovedToUp = dragPosition > dropPosition;
        // An adjacent move of a FRONT page bordered by spacers is handled by just swapping the two
        // entries, with no side changes or rebuild. Example: moving up from 5 to 4 takes this path
        // when the entries at 6 and 3 are both spacers. Moving down from 4 to 5 needs only a
        // spacer at 4.
        if (Math.abs(dragPosition - dropPosition) == 1 && movedItem.scanningSide == ScanningSide.FRONT &&
                (isMovedToUp && getItemViewType(dragPosition + 1) == R.id.dummy_type &&
                        getItemViewType(dropPosition - 1) == R.id.dummy_type ||
                        !isMovedToUp && getItemViewType(dropPosition - 1) == R.id.dummy_type)) {
            swap(dropPosition, dragPosition);
        } else {
            final boolean dragFront = movedItem.scanningSide == ScanningSide.FRONT;
            // Edits go at the higher index first. Moving up, drag at the larger dragPosition runs
            // before drop; moving down, drop at the larger dropPosition runs first. Each step only
            // changes entries at or after its own position, so the lower position is still valid
            // when its step runs. setItems then rebuilds the list and clears the selection. It
            // keeps the side flags written onto the shared CapturedItem objects but replaces the
            // spacer and header entries inserted on the way. resetSection then refreshes the
            // headers from the smaller position on.
            if (isMovedToUp) {
                drag(dragPosition, dragFront, isMovedToUp);
                drop(dropPosition, dragFront, movedItem);
                setItems(m_cameraScanInfo.items);
                resetSection(dropPosition);
            } else {
                drop(dropPosition, dragFront, movedItem);
                drag(dragPosition, dragFront, isMovedToUp);
                setItems(m_cameraScanInfo.items);
                resetSection(dragPosition);
            }
        }
    }

    /**
     * Repairs the section the page left; only a FRONT page leaving needs work. The entry now
     * following the gap is position+1 when moving up and position itself when moving down. If that
     * entry is a page, it becomes the section's FRONT. Otherwise the section has no pages left,
     * and the entries at position+1 and position are removed, higher index first so the lower
     * index still points at its entry.
     */
    private void drag(final int position, final boolean dragFront, final boolean isMovedToUp) {
        if (!dragFront) {
            return;
        }
        final int comparePosition = isMovedToUp ? position + 1 : position;
        if (getItemViewType(comparePosition) == R.id.content_type) {
            final CapturedItem frontItem = (CapturedItem) getItem(comparePosition);
            frontItem.scanningSide = ScanningSide.FRONT;
            notifyItemChanged(comparePosition);
        } else {
            m_values.remove(position + 1);
            notifyItemRemoved(position + 1);
            m_values.remove(position);
            notifyItemRemoved(position);
        }
    }

    private void drop(final int position, final boolean dragFront, final CapturedItem movedItem) {
        if (dragFront) {
            dropMoveFront(position, movedItem);
        } else {
            dropMoveBack(position, movedItem);
        }
    }

    /**
     * Fixes sides and sections around a FRONT page landing at position, by what precedes it. At 0,
     * a spacer and header go in before it. After a spacer, a spacer is added after it and a header
     * before it. After a header, the old front at position+1 becomes BACK and backToFront is tried
     * on the entry after it. After a FRONT page, the moved page becomes BACK and the next entry is
     * promoted. After a BACK page, a new section starts at position when the entry two back is
     * also a page; otherwise the preceding page becomes FRONT and the moved page becomes BACK.
     */
    private void dropMoveFront(final int position, final CapturedItem movedItem) {
        if (position == 0) {
            //for before first position
            addSection(position);
            return;
        }
        final int preComparePosition = position - 1;
        int one = getItemViewType(preComparePosition);
        if (one == R.id.dummy_type) {
            // The spacer goes in first at position+1. The header inserted at position then pushes
            // the page to position+1 and the spacer to position+2.
            addSection(position + 1, position);
        } else if (one == R.id.section_type) {
            frontToBack(position + 1);
            backToFront(position + 2);
        } else {
            final CapturedItem preComparedItem = (CapturedItem) getItem(preComparePosition);
            if (preComparedItem.scanningSide == ScanningSide.FRONT) {
                movedItem.scanningSide = ScanningSide.BACK;
                notifyItemChanged(position);
                backToFront(position + 1);
            } else if (preComparedItem.scanningSide == ScanningSide.BACK) {
                int comparePosition = position - 2;
                if (comparePosition >= 0 && getItemViewType(comparePosition) == R.id.content_type) {
                    addSection(position);
                } else {
                    preComparedItem.scanningSide = ScanningSide.FRONT;
                    notifyItemChanged(preComparePosition);
                    movedItem.scanningSide = ScanningSide.BACK;
                    notifyItemChanged(position);
                }
            }
        }
    }

    /**
     * Same placement rules for a BACK page. At 0 the page is promoted and a new section is
     * inserted before it. After a spacer or a header the page becomes FRONT, and in the header
     * case the old front at position+1 is demoted. After a FRONT page the entry after the moved
     * page is promoted. After a BACK page the moved page itself is promoted and starts a section.
     */
    private void dropMoveBack(final int position, final CapturedItem movedItem) {
        if (position == 0) {
            backToFront(position);
            return;
        }
        final int preComparePosition = position - 1;
        int preViewType = getItemViewType(preComparePosition);
        if (preViewType == R.id.dummy_type) {
            movedItem.scanningSide = ScanningSide.FRONT;
            notifyItemChanged(position);
            addSection(position + 1, position);
        } else if (preViewType == R.id.section_type) {
            movedItem.scanningSide = ScanningSide.FRONT;
            notifyItemChanged(position);
            frontToBack(position + 1);
            backToFront(position + 2);
        } else {
            final CapturedItem preCompareItem = (CapturedItem) getItem(preComparePosition);
            if (preCompareItem.scanningSide == ScanningSide.FRONT) {
                backToFront(position + 1);
            } else if (preCompareItem.scanningSide == ScanningSide.BACK) {
                backToFront(position);
            }
        }
    }

    /**
     * Promotes the page at position to FRONT and inserts a spacer and header before it. Spacers
     * and headers are left alone, and so is a position past the end, which is caught through the
     * IndexOutOfBoundsException.
     */
    private void backToFront(final int position) {
        try {
            int viewType = getItemViewType(position);
            if (viewType == R.id.content_type) {
                CapturedItem item = (CapturedItem) getItem(position);
                item.scanningSide = ScanningSide.FRONT;
                notifyItemChanged(position);
                addSection(position);
            }
        } catch (IndexOutOfBoundsException e) {
            //for after last position
        }
    }

    /**
     * The entry at position must be a page, or the cast throws.
     */
    private void frontToBack(final int position) {
        final CapturedItem movedItem = (CapturedItem) getItem(position);
        movedItem.scanningSide = ScanningSide.BACK;
        notifyItemChanged(position);
    }

    /**
     * Inserts a spacer and then a header numbered 0 at position, shifting the entry that was there
     * down by two. The header keeps that number and its getSectionFormat(0) title until setItems
     * renumbers the sections.
     */
    private boolean addSection(final int position) {
        m_values.add(position, new CapturedList.DummyItem());
        m_values.add(position + 1, new CapturedList.SectionItem(getSectionFormat(0), 0));
        notifyItemRangeInserted(position, 2);
        return true;
    }

    /**
     * The header index applies to the list after the spacer insert. So when dummyPosition is
     * greater than sectionPosition, the spacer ends up one entry further down.
     */
    private boolean addSection(final int dummyPosition, final int sectionPosition) {
        m_values.add(dummyPosition, new CapturedList.DummyItem());
        notifyItemInserted(dummyPosition);
        m_values.add(sectionPosition, new CapturedList.SectionItem(getSectionFormat(0), 0));
        notifyItemInserted(sectionPosition);
        return true;
    }

    /**
     * Exchanges two entries and reports it as a move. Selection keys are not updated.
     */
    public void swap(int fromPosition, int toPosition) {
        Collections.swap(m_values, fromPosition, toPosition);
        notifyItemMoved(fromPosition, toPosition);
    }

    /**
     * Deletes the pages at the given positions in list order. Each index applies to the list as it
     * stands after earlier removals. Removing a FRONT page promotes the next page to FRONT; when
     * no page follows, the spacer and header before it are also removed as the range i-2 to i. The
     * list is then rebuilt and headers are refreshed from the last given position on. The list of
     * positions must not be empty, because its last element is read.
     */
    boolean removeBothSide(final List<Integer> selections) {
        for (int i : selections) {
            deleteSelection(i);
            if (((CapturedItem) m_values.get(i)).scanningSide == ScanningSide.FRONT) {
                int next = i + 1;
                if (getItemViewType(next) == R.id.content_type) {
                    ((CapturedItem) m_values.get(next)).scanningSide = ScanningSide.FRONT;
                    notifyItemChanged(next);
                    m_values.remove(i);
                    notifyItemRemoved(i);
                } else {
                    m_values.remove(i);
                    m_values.remove(i - 1);
                    m_values.remove(i - 2);
                    notifyItemRangeRemoved(i - 2, 3);
                }
            } else {
                m_values.remove(i);
                notifyItemRemoved(i);
            }
        }
        setItems(m_cameraScanInfo.items);
        resetSection(selections.get(selections.size() - 1));
        return true;
    }

    /**
     * Single-side delete: removes each position from the list and from the selection, with no
     * rebuild. Indices apply to the list as it stands after earlier removals.
     */
    boolean removeOneSide(final List<Integer> selections) {
        for (int i : selections) {
            deleteSelection(i);
            m_values.remove(i);
            notifyItemRemoved(i);
        }
        return true;
    }

    /**
     * Rebinds every page row so that its handle and click handlers follow the current selection
     * state.
     */
    public void startSelection() {
        for (int i = 0; i < m_values.size(); i++) {
            if (m_values.get(i) instanceof CapturedItem) {
                notifyItemChanged(i);
            }
        }
    }

    /**
     * Rebinds the selected rows, empties the selection, then rebinds every page row so that all of
     * them leave selection mode.
     */
    public void clearSelection() {
        for (int i = 0; i < m_selection.size(); i++) {
            notifyItemChanged(m_selection.keyAt(i));
        }
        m_selection.clear();
        for (int i = 0; i < m_values.size(); i++) {
            if (m_values.get(i) instanceof CapturedItem) {
                notifyItemChanged(i);
            }
        }
    }

    /**
     * Flips one position's selection and rebinds that row so its check mark and background update.
     */
    public void toggleSelection(int pos) {
        if (isSelected(pos)) {
            m_selection.delete(pos);
        } else {
            m_selection.put(pos, true);
        }
        notifyItemChanged(pos);
    }

    private void deleteSelection(int pos) {
        m_selection.delete(pos);
    }

    public int getSelectedItemCount() {
        return m_selection.size();
    }

    /**
     * Returns the field itself, so changes made through it alter this adapter's selection.
     */
    public SparseBooleanArray getSelectedPositions() {
        return m_selection;
    }

    public boolean isSelected(int pos) {
        return m_selection.get(pos, false);
    }

    private class DummyViewHolder extends RecyclerView.ViewHolder {
        DummyViewHolder(View view) {
            super(view);
        }
    }

    private class SectionViewHolder extends RecyclerView.ViewHolder {
        final TextView m_titleView;

        SectionViewHolder(View view) {
            super(view);
            m_titleView = view.findViewById(androidx.media.R.id.title);
        }
    }

    /**
     * Holds the views of a page row. The date view goes through CommonUtils.ellipTextView with
     * marquee truncation.
     */
    class ContentViewHolder extends RecyclerView.ViewHolder {
        final ProgressBar m_progressBar;
        final ImageView m_thumbnailView;
        final TextView m_scanDateView;
        final ImageView m_docTypeIconView;
        final TextView m_sideView;
        final FrameLayout m_handleLayout;
        final ImageView m_checkMarkView;

        ContentViewHolder(View view) {
            super(view);
            m_progressBar = view.findViewById(R.id.progress);
            m_thumbnailView = view.findViewById(R.id.thumbnail);
            m_scanDateView = CommonUtils.ellipTextView(view.findViewById(R.id.date), TextUtils.TruncateAt.MARQUEE);
            m_docTypeIconView = view.findViewById(R.id.doc_type_icon);
            m_sideView = view.findViewById(R.id.side);
            m_handleLayout = view.findViewById(R.id.handle);
            m_checkMarkView = view.findViewById(R.id.check_mark);
        }
    }

    /**
     * Callbacks raised from page rows. A tap outside selection mode passes the item. A long press,
     * or a tap while a selection exists, passes the current adapter position. A long press on the
     * handle passes the holder so a drag can begin.
     */
    interface OnActionListener {
        void onItemClicked(final CapturedItem item);

        void onItemSelected(final int position);

        void onStartDrag(final RecyclerView.ViewHolder holder);
    }
}
