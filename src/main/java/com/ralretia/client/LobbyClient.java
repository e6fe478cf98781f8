/*
 * Runs the lobby side of an online game client. Outgoing actions go out through the OnlineClient:
 * subscribing to contact lists, ringing players, and creating, joining, resuming or observing
 * tables. Meanwhile dispatch loops on the incoming queue and sends each server request to the
 * controller, the buddy or ignore list, the chat or invitation client, or the table listeners. A
 * table or lurk response builds the Game through GameFactory and ends dispatch. The connected
 * user, controller and sub-clients are injected through setters and must be set before the calls
 * that use them, and shutdown stops the loop from another thread.
 */
package com.ralretia.client;

import com.ralretia.applet.Controller;
import com.ralretia.applet.DummyController;
import com.ralretia.applet.Game;
import com.ralretia.applet.GameHelper;
import com.ralretia.game.BuddyList.Buddy;
import com.ralretia.game.Player;
import com.ralretia.game.pb.PBGame;
import com.ralretia.game.pb.PBGame.GameData;
import com.ralretia.game.pb.PBGame.PlayerPreferences;
import com.ralretia.game.pb.PBRequest.BuddyListRequest.Action;
import com.ralretia.game.pb.PBRequest.BuddyListRequest.Kind;
import com.ralretia.game.pb.PBRequest.TableRequest.GameDetail;
import com.ralretia.req.ChangeVisibilityRequest;
import com.ralretia.req.ChatRequest;
import com.ralretia.req.ClientBuddyListRequest;
import com.ralretia.req.ClientCompressedTableListRequest;
import com.ralretia.req.ClientFindInfoRequest;
import com.ralretia.req.ClientLurkRequest;
import com.ralretia.req.ClientPlayerInfoRequest;
import com.ralretia.req.ClientTableListRequest;
import com.ralretia.req.ClientTableRequest;
import com.ralretia.req.GameInvitationAcceptedRequest;
import com.ralretia.req.GameInvitationCancelledRequest;
import com.ralretia.req.GameInvitationDeniedRequest;
import com.ralretia.req.GameInvitationRequest;
import com.ralretia.req.GameRequest;
import com.ralretia.req.KickRequest;
import com.ralretia.req.NetworkPingRequest;
import com.ralretia.req.ServerErrorRequest;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LobbyClient {

    private static final Logger log = LoggerFactory.getLogger(LobbyClient.class);

    /**
     * Carries requests both ways: every outgoing action writes to it and dispatch reads from it.
     */
    private OnlineClient client;

    /**
     * Read directly by dispatch, so it must be set before error, find-info or player-info requests
     * arrive; only getController falls back to a DummyController.
     */
    private Controller controller;

    /** Listeners notified of table list changes */
    private List<TableChangeListener> tableListeners = new ArrayList<TableChangeListener>();

    /** This is the quick access to the buddy list */
    private ContactListClient buddyClient;

    /** This is the quick access to the ignored list */
    private ContactListClient ignoredClient;

    private ChatClient chatClient;

    /**
     * Needed by markResumableGames and the table actions, which read or change its lurker and
     * resumable flags; set through setConnectedUser.
     */
    private ConnectedUser connectedUser;

    /**
     * Receives all four invitation request kinds in dispatch, so it must be set before any of them
     * arrives.
     */
    private InvitationClient invitationClient;

    /**
     * Replaced by each join, create, resurrect or lurk response, and null until the first one.
     */
    private Game game;

    /** Has the client finished running? */
    private boolean finished;

    /**
     * Optional: when null, every table in a list update is checked for a resumable seat.
     */
    private GameResumableFilter gameResumableFilter;

    /**
     * The buddy and ignore clients come from the caller; the controller, chat client, invitation
     * client and connected user are set later through setters.
     */
    public LobbyClient(OnlineClient client, ContactListClient buddyClient, ContactListClient ignoredClient) {
        this.client = client;
        this.ignoredClient = ignoredClient;
        this.buddyClient = buddyClient;
    }

    /**
     * Called from another thread to stop dispatch. It clears the table listeners and sets finished
     * under this object's lock, then interrupts the dispatch thread. The blocked
     * interruptibleDequeue throws, the catch continues, and the loop condition sees finished and
     * exits.
     */
    public synchronized void shutdown(Thread thread) {
        this.tableListeners.clear();
        this.finished = true;
        thread.interrupt();
    }

    /**
     * Blocks on the incoming queue until shutdown, or until a table or lurk response arrives. Each
     * request is tested against the branches in order and the first match handles it, so a request
     * type that no branch matches is dropped.
     */
    public void dispatch() {
        while(!isFinished()) {
            GameRequest req = null;
            try {
                // A null from a closed queue matches none of the branches below, so the loop
                // simply takes the next request.
                req = client.interruptibleDequeue();
            } catch (InterruptedException ie) {
                // shutdown interrupts this thread; continuing rechecks isFinished, which ends the
                // loop.
                continue;
            }
            // Keep-alive pings carry nothing for the lobby.
            if(req instanceof NetworkPingRequest) {
                continue;
            }
            if((Object)req instanceof ServerErrorRequest) {
                handleError((ServerErrorRequest)(Object)req);
                continue;
            }
            if((Object)req instanceof ClientFindInfoRequest) {
                ClientFindInfoRequest listreq = (ClientFindInfoRequest)(Object) req;
                this.controller.setFindInfo(listreq);
                continue;
            }
            if(req instanceof ClientBuddyListRequest) {
                ClientBuddyListRequest listReq = (ClientBuddyListRequest)req;
                // One request type serves both lists, and isBuddyList picks which local list
                // applies it.
                if(listReq.isBuddyList()) {
                    this.buddyClient.handle((ClientBuddyListRequest)req);
                } else {
                    this.ignoredClient.handle((ClientBuddyListRequest)req);
                }
                continue;
            }
            if(req instanceof ClientPlayerInfoRequest) {
                ClientPlayerInfoRequest pinfo = (ClientPlayerInfoRequest)req;
                // A ring request makes the controller beep for that player id instead of showing
                // the player's details.
                if(pinfo.shouldRing()) {
                    this.controller.beep(pinfo.getPlayerID());
                } else {
                    this.controller.setPlayerInfo(pinfo);
                }
                continue;
            }

            if((Object)req instanceof ClientCompressedTableListRequest) {
                ClientCompressedTableListRequest listreq = (ClientCompressedTableListRequest)(Object) req;
                List<TableChangeListener> list = new ArrayList<TableChangeListener>();

                // The copy is taken under the same lock that shutdown uses to clear the list, and
                // the listeners run outside it, so a slow listener does not hold the lock.
                synchronized(this) {
                    list.addAll(this.tableListeners);
                }
                for(TableChangeListener listener : list) {
                    try {
                        // markResumableGames runs once per listener, so with no listeners the
                        // resumable check never happens. An exception from one listener is logged
                        // and the remaining listeners are still notified.
                        listener.tableChanged(listreq.getNbTables(), listreq.isOpen(), markResumableGames(listreq), listreq.getClients());
                    } catch (Exception e) {
                        log.error("Exception in table change", e);
                    }
                }

                continue;
            }
            // With no chat client set, a chat request falls through to the remaining checks.
            if(req instanceof ChatRequest && this.chatClient != null) {
                this.chatClient.handle((ChatRequest) req, null);
                continue;
            }
            if((Object)req instanceof GameInvitationRequest) {
                this.invitationClient.handle((GameInvitationRequest)(Object)req);
                continue;
            }
            if(req instanceof GameInvitationCancelledRequest) {
                this.invitationClient.handle((GameInvitationCancelledRequest)req);
                continue;
            }
            if(req instanceof GameInvitationDeniedRequest) {
                this.invitationClient.handle((GameInvitationDeniedRequest)req);
                continue;
            }
            if(req instanceof GameInvitationAcceptedRequest) {
                this.invitationClient.handle((GameInvitationAcceptedRequest)req);
                continue;
            }
            if(req instanceof ClientTableRequest) {
                ClientTableRequest table = (ClientTableRequest)req;
                switch(table.getTableRequestType()) {
                case JOIN:
                    this.handleJoin(table);
                    break;
                case CREATE:
                    this.handleCreate(table);
                    break;
                case RESURRECT:
                    this.handleResurrect(table);
                    break;
                default:
                }
                // Ends dispatch after any table response, even one whose type the switch ignores;
                // the Game created by the handler takes over from here.
                return;
            }
            if(req instanceof ClientLurkRequest) {
                ClientLurkRequest lurk = (ClientLurkRequest) req;
                this.handleLurk(lurk);
                // Observing a table ends dispatch the same way.
                return;
            }
        }

    }

    /**
     * Shows the server's error id through the controller with no message arguments.
     */
    private void handleError(ServerErrorRequest req) {
        this.controller.alert(req.getErrorID(), new String[0]);
    }

    public Game getGame() {
        return this.game;
    }

    // Flags the connected user as resumable when an accepted table holds a hot-swapped seat of theirs
    public List<PBGame.Table> markResumableGames(ClientCompressedTableListRequest listreq) {
        // A null filter accepts every table. Example: with no filter and a table seating players 7
        // and 12, a user with website id 12 whose seat is hot-swapped gets resumable set to true.
        if (listreq != null) {
            for (PBGame.Table t : listreq.getList()) {
                    if ((gameResumableFilter != null && gameResumableFilter.accept(t)) ||
                        gameResumableFilter == null) {
                        for(PBGame.Player p: t.getPlayersList()) {
                            if (p.getId() == this.connectedUser.getWebsiteID() && p.getHotSwapped()) {
                                this.connectedUser.setResumable(true); // TODO this can be a potential issue, we can't reset this value to false
                            }
                        }
                    }
                }
            }
        // The list is returned as received, so listeners get the same tables whether or not a seat
        // was flagged.
        return listreq.getList();
    }

    /**
     * Synchronized like shutdown, so the dispatch thread sees finished once shutdown has set it.
     */
    public synchronized boolean isFinished() {
        return finished;
    }

    public void askForTableList() {
        this.getClient().write(new ClientTableListRequest());
    }

    /**
     * Subscribes to both the buddy and the ignore list; their updates come back through dispatch
     * to buddyClient and ignoredClient.
     */
    public void subscribe() {
        this.client.write(new ClientBuddyListRequest(Action.SUBSCRIBE, Kind.BUDDY));
        this.client.write(new ClientBuddyListRequest(Action.SUBSCRIBE, Kind.IGNORE));
    }

    public void unsubscribe() {
        this.client.write(new ClientBuddyListRequest(Action.UNSUBSCRIBE, Kind.BUDDY));
        this.client.write(new ClientBuddyListRequest(Action.UNSUBSCRIBE, Kind.IGNORE));
    }

    /**
     * Only sends the request and leaves the local buddy list untouched, unlike addIgnore.
     */
    public void addBuddy(int bid, String name) {
        this.client.write(new ClientBuddyListRequest(Action.ADD, bid, Kind.BUDDY));
    }

    /**
     * Returns true as soon as the request is written, without waiting for the server.
     */
    public boolean removeBuddy(int bid) {
        this.client.write(new ClientBuddyListRequest(Action.REMOVE, bid, Kind.BUDDY));
        return true;
    }

    public boolean removeBuddy(Buddy b) {
        if(b != null) {
            return this.removeBuddy(b.getBuddyId());
        }
        return false;
    }

    public boolean buddyExists(int buddyId) {
        return this.buddyClient.findByUserID(buddyId) != null;
    }

    public Buddy getBuddy(int wwwId) {
        return this.getBuddyClient().findByUserID(wwwId);
    }

    /**
     * Adds the entry to the local ignore list at once, then asks the server to record it.
     */
    public void addIgnore(int bid, String name) {
        this.ignoredClient.add(bid, name);
        this.client.write(new ClientBuddyListRequest(Action.ADD, bid, Kind.IGNORE));
    }

    /**
     * Sends the removal by id and drops the entry locally; returns false only for a null entry.
     */
    public boolean removeIgnore(Buddy b) {
        if(b != null) {
            int bid = b.getBuddyId();
            this.removeIgnore(bid);
            this.ignoredClient.remove(b);
            return true;
        }
        return false;
    }

    public void removeIgnore(int bid) {
        this.client.write(new ClientBuddyListRequest(Action.REMOVE, bid, Kind.IGNORE));
    }

    public boolean ignoreExists(int buddyId) {
        return this.ignoredClient.findByUserID(buddyId) != null;
    }
    
    public void addBuddyListChangeListener(ContactChangeListener listener) {
        this.buddyClient.addListener(listener);
    }
    /**
     * Remove the buddy list listener.
     * @param listener
     */
    public void removeBuddyListChangeListener(ContactChangeListener listener) {
        this.buddyClient.removeListener(listener);
    }

    public void addIgnoreListChangeListener(ContactChangeListener listener) {
        this.ignoredClient.addListener(listener);
    }
    /**
     * Remove the ignore list listener.
     * @param listener
     */
    public void removeIgnoreListChangeListener(ContactChangeListener listener) {
        this.ignoredClient.removeListener(listener);
    }

    public void addTableChangeListener(TableChangeListener listener) {
        this.tableListeners.add(listener);
    }

    public void removeTableChangeListener(TableChangeListener listener) {
        this.tableListeners.remove(listener);
    }

    /**
     * Ring the player with the given id
     * @param pid
     */
    public void ring(int pid) {
        this.client.write(new ClientPlayerInfoRequest(pid, true));
    }

    public void askForPlayerInfo(int pid) {
        this.client.write(new ClientPlayerInfoRequest(pid));
    }

    public void sendVisibility(boolean visibility) {
        this.client.write(new ChangeVisibilityRequest(visibility));
    }

    /**
     * Does nothing when the connected user may not create a table. Otherwise it clears lurker mode
     * and any pending resurrect status before sending.
     */
    public void createTable(GameDetail gd, GameData gamedata, PlayerPreferences playerPreferences) {
        if (!this.connectedUser.canCreateTable()) {
            return;
        }
        
        this.connectedUser.setLurker(false);
        GameHelper.cancelResurrectStatus();
        ClientTableRequest table = new ClientTableRequest(gd, gamedata, playerPreferences);
        this.client.write(table);
    }

    /**
     * A null password is sent as an empty string.
     */
    public void selectTable(int tableid, String pass, PlayerPreferences prefs) {
        GameHelper.cancelResurrectStatus();
        log.debug("selectTable: " + tableid + " pass: " + (pass == null ? "null" : pass));
        this.connectedUser.setLurker(false);
        if (pass == null) {
            pass = "";
        }
        ClientTableRequest table = new ClientTableRequest("table", pass, tableid, prefs);
        this.client.write(table);
    }

    /**
     * Sends a table request carrying only the game data and preferences, after the same lurker and
     * resurrect resets as selectTable.
     */
    public void joinOrCreateTable(GameData data, PlayerPreferences preferences) {
        GameHelper.cancelResurrectStatus();
        this.connectedUser.setLurker(false);
        ClientTableRequest table = new ClientTableRequest(data, preferences);
        this.client.write(table);
    }

    public void kick(Player p) {
        this.client.write(new KickRequest(p));
    }

    /**
     * Builds the Game for the table's data and seats this user. A player id of 0 makes this user
     * the table leader before join runs.
     */
    public void handleJoin(ClientTableRequest req) {
        this.game = GameFactory.getInstance().createGame(req.getTableData());
        log.debug("handleJoin: received " + req);
        this.game.setPlayers(req.getPlayers());
        this.game.setMyID(req.getPlayerID());
        if(req.getPlayerID() == 0) {
            this.game.setTableLeader(true);
        }
        this.game.join(req);
    }

    /**
     * Unlike handleJoin, the creator is always the leader, and the Game takes its table id from
     * the response.
     */
    public void handleCreate(ClientTableRequest res) {
        this.connectedUser.setLurker(false);
        log.trace("handleCreate: " + res.getTableID());
        this.game = GameFactory.getInstance().createGame(res.getTableData());
        this.game.setPlayers(res.getPlayers());
        this.game.setMyID(res.getPlayerID());
        this.game.setTableLeader(true);
        this.game.setTableId(res.getTableID());
        this.game.create(res);
    }

    /**
     * Marks the Game as resurrected before handing it the response.
     */
    public void handleResurrect(ClientTableRequest res) {
        this.connectedUser.setLurker(false);
        log.trace("handleResurrect: " + res.getTableID());
        this.game = GameFactory.getInstance().createGame(res.getTableData());
        this.game.setPlayers(res.getPlayers());
        this.game.setMyID(res.getPlayerID());
        this.game.setResurrected(true);
        this.game.resurrect(res);
    }

    /**
     * Delegates to resurrect with a fixed table id, an empty password and a fixed table name.
     */
    public void resurrectNow(PlayerPreferences preferences) {
        this.resurrect("-1", "", "Resumed Game", preferences);
    }

    /**
     * Only clears lurker mode; unlike createTable and selectTable, it leaves the resurrect status
     * alone.
     */
    public void resurrect(String tableid, String pass, String tname, PlayerPreferences preferences) {
        this.connectedUser.setLurker(false);
        ClientTableRequest table = new ClientTableRequest(tableid, tname, pass, true, preferences);
        this.client.write(table);

    }

    /**
     * Sends the lurk request only; lurker mode is set when the response reaches handleLurk.
     */
    public void observeTable(int tableid) {
        GameHelper.cancelResurrectStatus();
        ClientLurkRequest lurk = new ClientLurkRequest(tableid);
        this.client.write(lurk);
    }

    /**
     * Flags the user as a lurker, builds the Game from the response's game data, and hands the
     * response to it through lurk.
     */
    public void handleLurk(ClientLurkRequest res) {
        this.connectedUser.setLurker(true);
        this.game = GameFactory.getInstance().createGame(res.getGameData());
        this.game.setPlayers(res.getPlayers());
        this.game.setMyID(res.getPlayerID());
        this.game.lurk(res);
    }

    private OnlineClient getClient() {
        return client;
    }

    /**
     * Creates a DummyController on the first call when none is set and keeps it, so callers never
     * get null.
     */
    public Controller getController() {
        if(this.controller == null) {
            this.controller = new DummyController();
        }
        return this.controller;
    }

    /**
     * Passes the controller on to the chat client if one is already set.
     */
    public void setController(Controller controller) {
        this.controller = controller;
        if(chatClient != null) {
            this.chatClient.setController(controller);
        }
    }

    public ChatClient getChatClient() {
        return chatClient;
    }

    public ContactListClient getBuddyClient() {
        return buddyClient;
    }

    public void setBuddyClient(ContactListClient buddyClient) {
        this.buddyClient = buddyClient;
    }

    public ContactListClient getIgnoredClient() {
        return ignoredClient;
    }

    public void setIgnoredClient(ContactListClient ignoredClient) {
        this.ignoredClient = ignoredClient;
    }

    public ConnectedUser getConnectedUser() {
        return this.connectedUser;
    }

    public void setConnectedUser(ConnectedUser connectedUser) {
        this.connectedUser = connectedUser;
    }

    public void setChatClient(ChatClient chatClient) {
        this.chatClient = chatClient;
    }

    public void setResumableFilter(GameResumableFilter gameResumableFilter) {
        this.gameResumableFilter = gameResumableFilter;
    }

    public InvitationClient getInvitationClient() {
        return invitationClient;
    }

    public void setInvitationClient(InvitationClient invitationClient) {
        this.invitationClient = invitationClient;
    }

}
