// Stands in for com.flipboard.bottomsheet.commons.ImagePickerSheetView (bottomsheet-commons, not
// served): a sheet with a title and a grid of tiles: a camera tile, a picker tile and the newest
// images of the device's media store; a tap on a tile reports it to the listener.
package com.flipboard.bottomsheet.commons;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * This stub builds the sheet even when no ImageProvider was set, and image tiles then stay empty;
 * the library's Builder.create() throws an IllegalStateException in that case.
 */
public class ImagePickerSheetView extends LinearLayout {
    private static final int COLUMNS = 3;

    private ImagePickerSheetView(Builder builder) {
        super(builder.context);
        setOrientation(VERTICAL);
        setBackgroundColor(Color.WHITE);

        TextView title = new TextView(getContext());
        title.setText(builder.title);
        title.setPadding(32, 32, 32, 32);
        addView(title);

        List<ImagePickerTile> tiles = new ArrayList<>();
        if (builder.showCameraOption) tiles.add(new ImagePickerTile(ImagePickerTile.CAMERA, null));
        if (builder.showPickerOption) tiles.add(new ImagePickerTile(ImagePickerTile.PICKER, null));
        Cursor cursor = getContext().getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media._ID}, null, null, MediaStore.Images.Media.DATE_ADDED + " DESC");
        if (cursor != null) {
            for (int images = 0; images < builder.maxItems && cursor.moveToNext(); images++) {
                tiles.add(new ImagePickerTile(ImagePickerTile.IMAGE,
                        ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, cursor.getLong(0))));
            }
            cursor.close();
        }

        int size = getResources().getDisplayMetrics().widthPixels / COLUMNS;
        GridView grid = new GridView(getContext());
        grid.setNumColumns(COLUMNS);
        grid.setAdapter(new BaseAdapter() {
            @Override
            public int getCount() {
                return tiles.size();
            }

            @Override
            public Object getItem(int position) {
                return tiles.get(position);
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                ImagePickerTile tile = tiles.get(position);
                View view;
                if (tile.isImageTile()) {
                    ImageView image = new ImageView(parent.getContext());
                    image.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    if (builder.imageProvider != null) builder.imageProvider.onProvideImage(image, tile.getImageUri(), size);
                    view = image;
                } else {
                    TextView label = new TextView(parent.getContext());
                    label.setGravity(Gravity.CENTER);
                    // The camera and picker tiles are plain English text labels in this stub,
                    // where the library shows icons on those tiles.
                    label.setText(tile.isCameraTile() ? "Camera" : "Gallery");
                    view = label;
                }
                view.setLayoutParams(new AbsListView.LayoutParams(size, size));
                return view;
            }
        });
        grid.setOnItemClickListener((parent, view, position, id) -> {
            if (builder.onTileSelectedListener != null) builder.onTileSelectedListener.onTileSelected(tiles.get(position));
        });
        addView(grid);
    }

    public interface ImageProvider {
        void onProvideImage(ImageView imageView, Uri imageUri, int size);
    }

    public interface OnTileSelectedListener {
        void onTileSelected(ImagePickerTile selectedTile);
    }

    public static class ImagePickerTile {
        static final int IMAGE = 1;
        static final int CAMERA = 2;
        static final int PICKER = 3;

        private final int type;
        private final Uri imageUri;

        ImagePickerTile(int type, Uri imageUri) {
            this.type = type;
            this.imageUri = imageUri;
        }

        public Uri getImageUri() {
            return imageUri;
        }

        public boolean isImageTile() {
            return type == IMAGE;
        }

        public boolean isCameraTile() {
            return type == CAMERA;
        }

        public boolean isPickerTile() {
            return type == PICKER;
        }
    }

    public static class Builder {
        private final Context context;
        private int maxItems;
        private boolean showCameraOption;
        private boolean showPickerOption;
        private ImageProvider imageProvider;
        private OnTileSelectedListener onTileSelectedListener;
        private CharSequence title;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setMaxItems(int maxItems) {
            this.maxItems = maxItems;
            return this;
        }

        public Builder setShowCameraOption(boolean showCameraOption) {
            this.showCameraOption = showCameraOption;
            return this;
        }

        public Builder setShowPickerOption(boolean showPickerOption) {
            this.showPickerOption = showPickerOption;
            return this;
        }

        public Builder setImageProvider(ImageProvider imageProvider) {
            this.imageProvider = imageProvider;
            return this;
        }

        public Builder setOnTileSelectedListener(OnTileSelectedListener onTileSelectedListener) {
            this.onTileSelectedListener = onTileSelectedListener;
            return this;
        }

        public Builder setTitle(CharSequence title) {
            this.title = title;
            return this;
        }

        public ImagePickerSheetView create() {
            return new ImagePickerSheetView(this);
        }
    }
}
