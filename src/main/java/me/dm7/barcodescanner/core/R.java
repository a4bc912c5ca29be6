package me.dm7.barcodescanner.core;

/**
 * 自动生成的,无法被修改的
 */
public final class R {
    public static final class color {
        public static final int viewfinder_border;
        public static final int viewfinder_laser;
        public static final int viewfinder_mask;

        // Assigned at class initialisation so the values are not inlined as constants
        static {
            viewfinder_border=0x7f080002;
            viewfinder_laser=0x7f080001;
            viewfinder_mask=0x7f080000;
        }
    }
	
    public static final class id {
        public static final int camera_preview=0x7f0c00af;
        public static final int view_finder_view=0x7f0c01d8;
    }
	
    public static final class integer {
        public static final int viewfinder_border_length;
        public static final int viewfinder_border_width;

        // Assigned at class initialisation so the values are not inlined as constants
        static {
            viewfinder_border_length=0x7f090001;
            viewfinder_border_width=0x7f090000;
        }
    }
	
    public static final class layout {
        public static final int merge_camera_preview_view_finder=0x7f0300d1;
    }
}
