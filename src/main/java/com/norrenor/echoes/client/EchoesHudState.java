/*
 * Keeps a bounded queue of short-lived HUD messages for corruption and harmony changes. push
 * appends up to two toasts and tick ages them once per client tick, dropping expired ones from the
 * front. snapshot gives the renderer a copy of the list, and all three methods synchronize on the
 * class.
 */
package com.norrenor.echoes.client;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

public final class EchoesHudState {
    private static final int TOAST_DURATION_TICKS = 60;
    private static final int MAX_TOASTS = 5;

    public static final class Toast {
        public final String text;
        public final int colorRgb;
        public int remainingTicks;
        public final int totalTicks;
        public final int rise;

        Toast(String text, int colorRgb, int totalTicks) {
            this.text = text;
            this.colorRgb = colorRgb;
            this.totalTicks = totalTicks;
            this.remainingTicks = totalTicks;
            this.rise = 0;
        }
    }

    private static final Deque<Toast> TOASTS = new ArrayDeque<>();

    private EchoesHudState() {
    }

    public static synchronized void push(int corruptionDelta, int harmonyDelta) {
        if (corruptionDelta != 0) {
            int color = corruptionDelta > 0 ? 0xFF6464 : 0x64FF8C;
            // Only positive values get a plus sign, since negative ints already print their minus.
            // Rising corruption shows red and falling corruption green, while harmony colors run
            // the other way.
            String sign = corruptionDelta > 0 ? "+" : "";
            TOASTS.addLast(new Toast(sign + corruptionDelta + " Corruption", color, TOAST_DURATION_TICKS));
        }
        if (harmonyDelta != 0) {
            int color = harmonyDelta > 0 ? 0x80FFA0 : 0xFF9090;
            String sign = harmonyDelta > 0 ? "+" : "";
            TOASTS.addLast(new Toast(sign + harmonyDelta + " Harmony", color, TOAST_DURATION_TICKS));
        }
        while (TOASTS.size() > MAX_TOASTS) TOASTS.removeFirst();
    }

    public static synchronized void tick() {
        if (TOASTS.isEmpty()) return;
        // Every toast lasts 60 ticks and is appended in order, so the front one always expires
        // first and removing only from the front is enough.
        for (Toast t : TOASTS) t.remainingTicks--;
        while (!TOASTS.isEmpty() && TOASTS.peekFirst().remainingTicks <= 0) TOASTS.removeFirst();
    }

    public static synchronized List<Toast> snapshot() {
        return new ArrayList<>(TOASTS);
    }
}
