/*
 * Holds the client's copy of the casino settings view being edited and relays edits to the server.
 * init makes receive the handler for views arriving from the server. receive stores the view in
 * the shared static current and opens, refreshes or partly updates the settings screen. The send
 * methods build payloads from current's target, position and dimension and hand them to the
 * platform. They do nothing after close clears current, when the local player is not allowed, or
 * when no level is loaded.
 */
package fr.jalrano.roulette;

import fr.jalrano.roulette.platform.CasinoClientPlatform;
import fr.jalrano.roulette.platform.Services;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.component.DataComponents;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;

public final class CasinoSettingsClient {
    private static final CasinoClientPlatform PLATFORM = Services.load(CasinoClientPlatform.class);
    /**
     * Null until an open view arrives and again after close; every send method drops its payload
     * while it is null.
     */
    private static CasinoSettings.View current;

    private CasinoSettingsClient() {
    }

    public static void init() {
        CasinoSettings.viewReceiver = CasinoSettingsClient::receive;
    }

    public static CasinoSettings.View view() {
        return current;
    }

    /**
     * Asks the server for a view with the "open" action and blank item, result, value and flag;
     * the reply comes back through receive.
     */
    public static void request(String target, long position, String dimension) {
        if (CasinoSettings.allowed(Minecraft.getInstance().player))
            PLATFORM.sendToServer(new CasinoSettings.EditPayload(target, position, "open", "", "", 0, false, dimension));
    }

    public static void request(String target, long position) {
        request(target, position, "");
    }

    public static void send(String action, String item, String result, int value, boolean flag) {
        if (current == null || !valid())
            return;
        PLATFORM.sendToServer(new CasinoSettings.EditPayload(
                current.target(),
                current.position(),
                action,
                item,
                result,
                value,
                flag,
                current.dimension()));
    }

    public static void sendType(String type, String action, int value, boolean flag) {
        if (current == null || !valid())
            return;
        // Targets a whole machine type rather than one block, so the position is 0 and the
        // seven-argument payload carries no dimension; an open view is still required.
        PLATFORM.sendToServer(new CasinoSettings.EditPayload(type, 0L, action, "", "", value, flag));
    }

    public static void sendBet(int action, Identifier item) {
        if (current == null || !valid())
            return;
        PLATFORM.sendToServer(new CasinoBetRules.EditPayload(action, item));
    }

    private static void receive(CasinoSettings.View view) {
        Minecraft minecraft = Minecraft.getInstance();
        if (!CasinoSettings.allowed(minecraft.player))
            return;
        CasinoSettingsScreen screen = minecraft.gui.screen() instanceof CasinoSettingsScreen open ? open : null;
        // A view without a machine list keeps the previous list, or an empty list when nothing was
        // open yet.
        if (view.machines() == null)
            view = view.withMachines(current != null ? current.machines() : List.of());
        // Opening views always replace current, reusing an open settings screen or opening a new
        // one.
        if (view.open()) {
            current = view;
            if (screen != null)
                screen.show(view);
            else
                minecraft.setScreenAndShow(new CasinoSettingsScreen(view));
        } else if (screen != null && current != null) {
            // Same target means a full refresh; otherwise only the machine list is taken from the
            // new view while current's target stays.
            if (current.sameTarget(view)) {
                current = view;
                screen.refresh(view);
            } else {
                current = current.withMachines(view.machines());
                screen.machines(current);
            }
        }
    }

    public static boolean hasCopy() {
        LocalPlayer player = Minecraft.getInstance().player;
        if (player == null)
            return false;
        // Reads the offhand whenever the main hand does not hold the croupier hand, even if the
        // offhand holds something else.
        ItemStack stack = player.getMainHandItem().is(CroupierHandItem.ITEM)
                ? player.getMainHandItem()
                : player.getOffhandItem();
        CustomData data = stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY);
        return data.copyTag().contains("MineVegasSettings");
    }

    public static boolean valid() {
        Minecraft minecraft = Minecraft.getInstance();
        return current != null && CasinoSettings.allowed(minecraft.player) && minecraft.level != null;
    }

    public static void close() {
        current = null;
    }
}
