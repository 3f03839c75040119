// Stand-in for the SmartTable library (com.bin.david.form), which no package registry serves.
// Written from its callers in this app only.
package com.bin.david.form.core;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.bin.david.form.annotation.SmartColumn;
import com.bin.david.form.data.CellInfo;
import com.bin.david.form.data.column.Column;
import com.bin.david.form.data.format.draw.IDrawFormat;
import com.bin.david.form.data.table.TableData;
import com.bin.david.form.listener.OnColumnItemClickListener;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * A View that draws a table: a row of column titles, then one row per item, each cell the text of
 * the column's field in that item ("" for null) or whatever the column's IDrawFormat draws. A tap
 * on a cell calls that column's OnColumnItemClickListener with the row index. A table larger than
 * the view scrolls by dragging.
 */
public class SmartTable<T> extends View {

    private final TableConfig config = new TableConfig();
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint linePaint = new Paint();
    private final Paint headerPaint = new Paint();
    private final int horizontalPadding;
    private final int touchSlop;
    private TableData<T> tableData;

    // Sizes from the last measureTable(): column widths, then the title row's and each row's height.
    private int[] columnWidths = new int[0];
    private int titleHeight;
    private int[] rowHeights = new int[0];
    private int tableWidth;
    private int tableHeight;

    private float downX, downY, lastX, lastY;
    private boolean dragging;

    public SmartTable(Context context) {
        this(context, null);
    }

    public SmartTable(Context context, AttributeSet attrs) {
        super(context, attrs);
        textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 13,
                getResources().getDisplayMetrics()));
        textPaint.setColor(Color.DKGRAY);
        textPaint.setTextAlign(Paint.Align.CENTER);
        linePaint.setColor(Color.LTGRAY);
        linePaint.setStyle(Paint.Style.STROKE);
        headerPaint.setColor(0xFFF2F2F2);
        horizontalPadding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8,
                getResources().getDisplayMetrics());
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public TableConfig getConfig() {
        return config;
    }

    /**
     * Shows the items with one column per {@link SmartColumn} field of their class, ordered by id
     * and titled with the column's name.
     */
    @SuppressWarnings("unchecked")
    public void setData(List<T> data) {
        List<Field> fields = new ArrayList<>();
        if (!data.isEmpty()) {
            for (Field field : data.get(0).getClass().getDeclaredFields()) {
                if (field.getAnnotation(SmartColumn.class) != null) {
                    fields.add(field);
                }
            }
        }
        Collections.sort(fields, new Comparator<Field>() {
            @Override
            public int compare(Field a, Field b) {
                return Integer.compare(a.getAnnotation(SmartColumn.class).id(),
                        b.getAnnotation(SmartColumn.class).id());
            }
        });
        Column[] columns = new Column[fields.size()];
        for (int i = 0; i < columns.length; i++) {
            Field field = fields.get(i);
            columns[i] = new Column<>(field.getAnnotation(SmartColumn.class).name(), field.getName());
        }
        String name = null;
        if (!data.isEmpty()) {
            com.bin.david.form.annotation.SmartTable table =
                    data.get(0).getClass().getAnnotation(com.bin.david.form.annotation.SmartTable.class);
            name = table != null ? table.name() : null;
        }
        setTableData(new TableData<>(name, data, columns));
    }

    public void setTableData(TableData<T> tableData) {
        this.tableData = tableData;
        requestLayout();
        invalidate();
    }

    /** Pinch zoom is not part of this stand-in; the flag is ignored. */
    public void setZoom(boolean zoom) {
    }

    private List<T> rows() {
        return tableData != null && tableData.getT() != null ? tableData.getT() : Collections.<T>emptyList();
    }

    private List<Column> columns() {
        return tableData != null ? tableData.getColumns() : Collections.<Column>emptyList();
    }

    private static String text(Object value) {
        return value == null ? "" : String.valueOf(value);
    }

    private int textHeight() {
        Paint.FontMetrics fm = textPaint.getFontMetrics();
        return (int) Math.ceil(Math.max(fm.descent - fm.ascent, textPaint.getTextSize()));
    }

    @SuppressWarnings("unchecked")
    private void measureTable() {
        List<T> rows = rows();
        List<Column> columns = columns();
        int cellHeight = textHeight() + 2 * config.verticalPadding;
        columnWidths = new int[columns.size()];
        rowHeights = new int[rows.size()];
        titleHeight = columns.isEmpty() ? 0 : cellHeight;
        for (int r = 0; r < rows.size(); r++) {
            rowHeights[r] = cellHeight;
        }
        int flexible = 0;
        for (int c = 0; c < columns.size(); c++) {
            Column column = columns.get(c);
            IDrawFormat format = column.getDrawFormat();
            int width = (int) textPaint.measureText(text(column.getColumnName()));
            for (int r = 0; r < rows.size(); r++) {
                int w = (int) textPaint.measureText(text(column.getData(rows.get(r))));
                if (format != null) {
                    w = Math.max(w, format.measureWidth(column, r, config));
                    rowHeights[r] = Math.max(rowHeights[r], format.measureHeight(column, r, config));
                }
                width = Math.max(width, w);
            }
            if (column.getWidth() > 0) {
                columnWidths[c] = column.getWidth();
            } else {
                columnWidths[c] = width + 2 * horizontalPadding;
                flexible++;
            }
        }
        int total = 0;
        for (int w : columnWidths) {
            total += w;
        }
        if (total < config.minTableWidth && columnWidths.length > 0) {
            // The extra width goes evenly to the columns without a fixed width (or to all).
            int extra = config.minTableWidth - total;
            int share = flexible > 0 ? flexible : columnWidths.length;
            for (int c = 0; c < columnWidths.length; c++) {
                if (flexible == 0 || columns.get(c).getWidth() <= 0) {
                    int add = extra / share;
                    columnWidths[c] += add;
                    extra -= add;
                    share--;
                }
            }
            total = config.minTableWidth;
        }
        tableWidth = total;
        tableHeight = titleHeight;
        for (int h : rowHeights) {
            tableHeight += h;
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        measureTable();
        setMeasuredDimension(
                resolveSize(tableWidth + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
                resolveSize(tableHeight + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
    }

    @Override
    @SuppressWarnings("unchecked")
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        measureTable();
        List<T> rows = rows();
        List<Column> columns = columns();
        int left = getPaddingLeft();
        int top = getPaddingTop();
        Rect rect = new Rect();

        // Column titles are drawn straight at the top padding. The table name from the SmartTable
        // annotation is kept in TableData but never drawn in this stub, unlike the SmartTable
        // library, which by default draws it as a title row above the column titles.
        int x = left;
        canvas.drawRect(left, top, left + tableWidth, top + titleHeight, headerPaint);
        for (int c = 0; c < columns.size(); c++) {
            rect.set(x, top, x + columnWidths[c], top + titleHeight);
            drawText(canvas, rect, text(columns.get(c).getColumnName()));
            canvas.drawRect(rect, linePaint);
            x += columnWidths[c];
        }

        int y = top + titleHeight;
        for (int r = 0; r < rows.size(); r++) {
            x = left;
            for (int c = 0; c < columns.size(); c++) {
                Column column = columns.get(c);
                rect.set(x, y, x + columnWidths[c], y + rowHeights[r]);
                String value = text(column.getData(rows.get(r)));
                canvas.save();
                canvas.clipRect(rect);
                if (column.getDrawFormat() != null) {
                    CellInfo cellInfo = new CellInfo();
                    cellInfo.value = value;
                    column.getDrawFormat().draw(canvas, new Rect(rect), cellInfo, config);
                } else {
                    drawText(canvas, rect, value);
                }
                canvas.restore();
                canvas.drawRect(rect, linePaint);
                x += columnWidths[c];
            }
            y += rowHeights[r];
        }
    }

    private void drawText(Canvas canvas, Rect rect, String text) {
        if (text.isEmpty()) {
            return;
        }
        Paint.FontMetrics fm = textPaint.getFontMetrics();
        float baseline = rect.centerY() - (fm.ascent + fm.descent) / 2;
        canvas.drawText(text, rect.centerX(), baseline, textPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float ex = event.getX();
        float ey = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = lastX = ex;
                downY = lastY = ey;
                dragging = false;
                return true;
            case MotionEvent.ACTION_MOVE:
                int maxX = Math.max(0, tableWidth + getPaddingLeft() + getPaddingRight() - getWidth());
                int maxY = Math.max(0, tableHeight + getPaddingTop() + getPaddingBottom() - getHeight());
                if (!dragging && (Math.abs(ex - downX) > touchSlop || Math.abs(ey - downY) > touchSlop)) {
                    dragging = true;
                    if ((maxX > 0 || maxY > 0) && getParent() != null) {
                        getParent().requestDisallowInterceptTouchEvent(true);
                    }
                }
                if (dragging) {
                    int sx = (int) Math.min(maxX, Math.max(0, getScrollX() + lastX - ex));
                    int sy = (int) Math.min(maxY, Math.max(0, getScrollY() + lastY - ey));
                    scrollTo(sx, sy);
                }
                lastX = ex;
                lastY = ey;
                return true;
            case MotionEvent.ACTION_UP:
                if (!dragging) {
                    performClick();
                    clickAt(ex + getScrollX(), ey + getScrollY());
                }
                return true;
            default:
                return true;
        }
    }

    @SuppressWarnings("unchecked")
    private void clickAt(float x, float y) {
        List<T> rows = rows();
        List<Column> columns = columns();
        float cy = y - getPaddingTop() - titleHeight;
        int row = -1;
        for (int r = 0; r < rowHeights.length && r < rows.size() && cy >= 0; r++) {
            if (cy < rowHeights[r]) {
                row = r;
                break;
            }
            cy -= rowHeights[r];
        }
        float cx = x - getPaddingLeft();
        int col = -1;
        for (int c = 0; c < columnWidths.length && c < columns.size() && cx >= 0; c++) {
            if (cx < columnWidths[c]) {
                col = c;
                break;
            }
            cx -= columnWidths[c];
        }
        if (row < 0 || col < 0) {
            return;
        }
        Column column = columns.get(col);
        OnColumnItemClickListener listener = column.getOnColumnItemClickListener();
        if (listener != null) {
            Object value = column.getData(rows.get(row));
            listener.onClick(column, text(value), value, row);
        }
    }
}
