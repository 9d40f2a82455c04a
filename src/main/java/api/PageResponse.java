package api;

import android.graphics.Rect;

import java.util.ArrayList;

/**
 * The parts of a daf's shiur on the page images: for each, its tractate and amud, when it is
 * read (start and end in seconds) and where it is on the image (rects in image pixels).
 */
public class PageResponse {
    public ArrayList<PageSummary> summaries;

    public static class PageSummary {
        /**
         * The tractate key, such as "berachos".
         */
        public String tractate;

        /**
         * The amud, such as "12a".
         */
        public String folio;

        private int start;
        private int end;
        private ArrayList<Rect> rects;

        /**
         * Set by the app while this part is playing; the page draws it highlighted.
         */
        public boolean highlighted;

        public int getStart() {
            return start;
        }

        public int getEnd() {
            return end;
        }

        public ArrayList<Rect> getRects() {
            return rects;
        }
    }
}
