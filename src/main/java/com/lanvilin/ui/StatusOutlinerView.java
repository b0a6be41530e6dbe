package com.lanvilin.ui;

import com.lanvilin.cluster.Cluster;
import com.lanvilin.cluster.ClusterIP;
import com.lanvilin.cluster.ClusterObject;
import com.lanvilin.cluster.ClusterServer;
import com.lanvilin.cluster.ClusterService;
import com.lanvilin.cluster.ClusterServiceKey;
import com.lanvilin.cluster.ClusterStatusEvent;
import com.lanvilin.cluster.ClusterStatusListener;
import com.lanvilin.util.Dbg;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.Image;
import java.awt.Toolkit;
import java.net.InetAddress;
import java.net.URL;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Observable;
import java.util.Observer;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.plaf.TreeUI;
import javax.swing.plaf.basic.BasicTreeUI;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

/** StatusOutlinerView provides a tree view of the cluster status.
  */
public class StatusOutlinerView
    implements Observer, ClusterStatusListener 
    {

    /** cluster status being displayed */
    Cluster cluster;
    /** outlines tree object */
    JTree outliner;
    /** root node of the cluster */
    DefaultMutableTreeNode root;
    /** model of outliner tree */
    DefaultTreeModel model;

    /** maps server IPs to outline nodes */
    Hashtable servernodes;	
	/** maps virtual addresses to IP node info data (of type IPNodeInfo) */
    Hashtable IPnodes;
	/** maps service keys to service node info data (of type ServiceNodeInfo) */
    Hashtable servicenodes;

	/**
	 * One renderer instance paints every cell, so state set for one cell must not leak into the
	 * next. The superclass call resets colours and icon on each call, and the saved font is
	 * restored by hand.
	 */
	static class Renderer extends DefaultTreeCellRenderer {
        private StatusOutlinerView owner;
        private Font saveFont;
        private Font boldFont;

		Renderer(StatusOutlinerView owner) {
            this.owner = owner;
		}

		public Component getTreeCellRendererComponent(JTree tree, Object value, 
                                                      boolean selected, boolean expanded, boolean isLeaf, 
                                                      int row, boolean focused) {
			super.getTreeCellRendererComponent(tree, value, selected, expanded, isLeaf, row, focused);
			if (value instanceof DefaultMutableTreeNode) {
				DefaultMutableTreeNode node = (DefaultMutableTreeNode)value;
				Object nodeinfo = node.getUserObject();

                // The font is captured on the first call, before any cell has switched to bold.
                // Restoring it on each call stops the bold font of a primary IP from spreading to
                // later rows.
                if (saveFont == null) {
                    saveFont = this.getFont();
                }
                if (saveFont != null) {
                    setFont(saveFont);
                }

				if (nodeinfo instanceof Cluster) {
					setIcon(owner.clusterIcon);
					setText("Cluster");
				}
				else if (nodeinfo instanceof ClusterServer) {
					ClusterServer srv = (ClusterServer)nodeinfo;
					owner.renderServer(node, srv);
				}
				else if (nodeinfo instanceof ClusterIP) {
					ClusterIP ip = (ClusterIP)nodeinfo;
					owner.renderIP(node, ip);
				}
				else if (nodeinfo instanceof ClusterService) {
					ClusterService service = (ClusterService)nodeinfo;
					owner.renderService(node, service);
				}
				else {
					setIcon(null);
					setText("unknown");
				}
			}
			return this;
		}

        /**
         * The bold font is built once from the renderer's font and then cached, so later changes
         * to the base font do not reach it.
         */
        public Font getBoldFont() {
            if (boldFont != null) {
                return boldFont;
            }

            boldFont = new Font(this.getFont().getName(), Font.BOLD, this.getFont().getSize());
            if (boldFont != null) {
                return boldFont;
            }
            return getFont();
        }
    }
    
    /** icons for all types of nodes */
    Icon clusterIcon;
    Icon serverIcon;
    Icon serverDownIcon;
    Icon ipIcon;
    Icon ipInactiveIcon;
    Icon ipPrimaryInactiveIcon;
    Icon serviceIcon;
    Icon serviceDownIcon;
    
    /** administrative data recording info on multiple copies of nodes */
    class IPNodeInfo {
        DefaultMutableTreeNode node;
        boolean marked;
    }
    
    class ServiceNodeInfo {
        DefaultMutableTreeNode node;
        boolean marked;
    }
    
    /** release the tree */
    public void disconnect() {
        // Replacing the root with an empty node releases the cluster nodes held by the model. The
        // tree component itself stays usable.
        if (outliner != null) {
            model.setRoot(new DefaultMutableTreeNode());
            outliner = null;
        }
        if (cluster != null) {
            cluster.removeClusterStatusListener(this);
            for (Enumeration e = cluster.getServerList(); e.hasMoreElements();)
                ((Observable)e.nextElement()).deleteObserver(this);
            for (Enumeration e = cluster.getIPList(); e.hasMoreElements();)
                ((Observable)e.nextElement()).deleteObserver(this);
            cluster = null;
        }
    }
    
    /** get the cluster object corresponding to the selection, or null */
    public ClusterObject getSelectedObject() {
        // Returns null when there is no selection or when the selected node does not hold a
        // ClusterObject.
        TreePath itempath = outliner.getSelectionPath();
        if (itempath == null) return null;
        if (!(itempath.getLastPathComponent() instanceof DefaultMutableTreeNode)) return null;
        DefaultMutableTreeNode node = (DefaultMutableTreeNode)itempath.getLastPathComponent();
        if (node != null) {
            if (node.getUserObject() instanceof ClusterObject) {
                return (ClusterObject)node.getUserObject();
            }
        }
        return null;
    }
    
    /** update the cluster status. 
      Observed servers and IPs notify this view of their changes
    */
    public void update(final Observable object, final Object arg) {
        // host-name lookups notify from their own thread: the tree is changed on the event thread
        if (!SwingUtilities.isEventDispatchThread()) {
            SwingUtilities.invokeLater(new Runnable() {
                public void run() { update(object, arg); }
            });
            return;
        }
        if (cluster == null) return;
        // Only servers and IPs are observed. They register in getServerNode and updateIP, one time
        // each, when their table entry is first created.
        if (object instanceof ClusterServer) {
            updateServer((ClusterServer)object);
        }
        else if (object instanceof ClusterIP) {
            updateIP((ClusterIP)object);
        }
    }
    
    /** implement ClusterStatusListener */
    public void statusChanged(ClusterStatusEvent evt) {
        if (evt.obj instanceof ClusterServer) {
            updateServer((ClusterServer)evt.obj);
        }
        else if (evt.obj instanceof ClusterIP) {
            updateIP((ClusterIP)evt.obj);
        }
        else if (evt.obj instanceof ClusterService) {
            updateService((ClusterService)evt.obj);
        }
    }
    
    /** implement ClusterStatusListener */
    public void objectRemoved(ClusterStatusEvent evt) {
        if (evt.obj instanceof ClusterServer) {
            removeServer((ClusterServer)evt.obj);
        }
        else if (evt.obj instanceof ClusterIP) {
            removeIP((ClusterIP)evt.obj);
        }
        else if (evt.obj instanceof ClusterService) {
            removeService((ClusterService)evt.obj);
        }
    }
    
    /** implement ClusterStatusListener */
    public void endStatusReceived(ClusterStatusEvent evt) {
    }
    
    
    
    
    //----------------------------------------------------------------------
    //   construct and initialize
    
    /** create the JTree view of the cluster states
      @param _outliner tree object with view
      @param clust the cluster to monitor
    */
    public StatusOutlinerView(JTree _outliner, Cluster clust) {
        outliner = _outliner;
        cluster = clust;
        
        servernodes = new Hashtable();	
        IPnodes = new Hashtable();
        servicenodes = new Hashtable();
        
        // Needs the outliner field set above, because it reads the tree's UI.
        initializeNodeStyles();
        initializeRootNode(_outliner);
        // The renderer field is initialised before the constructor body runs, so it is already
        // non-null here.
        _outliner.setCellRenderer(renderer);
        
        // The listener is registered last, so events only arrive after the root node and model
        // exist.
        clust.addClusterStatusListener(this);
    }
    
    /** construct and install all the icons */
    void initializeNodeStyles() {
        clusterIcon = getImage("cluster.gif");
        serverIcon = getImage("server.gif");
        serverDownIcon = getImage("server-down.gif");
        ipIcon = getImage("ip.gif");
        ipInactiveIcon = getImage("ip-inactive.gif");
        ipPrimaryInactiveIcon = getImage("ip-primaryinactive.gif");
        serviceIcon = getImage("service.gif");
        serviceDownIcon = getImage("service-down.gif");
        
        TreeUI treeui = outliner.getUI();
        if (treeui instanceof BasicTreeUI) {
            // set the +/- icons
            BasicTreeUI ui = (BasicTreeUI)treeui;
            Icon minus = getImage("tree-minus.gif");
            // The look-and-feel's expand and collapse icons stay in place unless the resource is
            // found.
            if (minus != null) ui.setExpandedIcon(minus);
            Icon plus = getImage("tree-plus.gif");
            if (plus != null) ui.setCollapsedIcon(plus);
        }
    }
    
    /** construct the tree in default state */
    void initializeRootNode(JTree outliner) {
        // The cluster becomes the root's user object. The renderer shows it as "Cluster".
        root = new DefaultMutableTreeNode(cluster);
        // Requires the tree to use a DefaultTreeModel. This is the JTree default.
        model = (DefaultTreeModel)outliner.getModel();
        model.setRoot(root);
        
        // expand and select the root
        TreeNode[] rpath = new TreeNode[1];
        rpath[0] = root;
        TreePath rtreepath = new TreePath(rpath);
        outliner.expandPath(rtreepath);
        outliner.setSelectionPath(rtreepath);
    }
    
    /** return icon from a system resource, or null */
    Icon getImage(String name) {
       DEBUG("Get image " + name);
        Image img = null;
        // The bare name is looked up at the root of the system class path. A missing resource
        // gives null, and callers must allow for a null icon.
        URL url = ClassLoader.getSystemResource(name);
        if (url != null) {
            Toolkit kit = Toolkit.getDefaultToolkit();
            img = kit.getImage(url);
        }
        DEBUG("    image " + name
            + " = " + img);
        if (img != null) {
            // ImageIcon waits for the image to load, so the logged size is real. It is -1 if
            // loading failed.
            ImageIcon result = new ImageIcon(img);
            DEBUG("          size " + result.getIconHeight()
                + " x " + result.getIconWidth());
            return result;
        }
        return null;
    }
    
    
    
    
    
    
    
    //----------------------------------------------------------------------
    //   node manipulation
    
    
    /** add child as the last child of parent and expand parent */
    void addNode(DefaultMutableTreeNode parent, DefaultMutableTreeNode child) {
		int index = model.getChildCount(parent);
		// Inserting through the model fires the events the tree needs to repaint.
		model.insertNodeInto(child, parent, index);
		TreeNode[] pth = model.getPathToRoot(child);
		TreePath tp = new TreePath(pth);
		// Expands the parent so the new child is visible straight away.
		outliner.expandPath(tp.getParentPath());
    }
    
    /** remove the node, moving the selection to its parent if it was selected */
    void removeNode(DefaultMutableTreeNode node) {
        TreePath tp = new TreePath(model.getPathToRoot(node));
		TreePath pth = outliner.getSelectionPath();
		// The selection is moved before removal. Once the node leaves the model, its path no
		// longer resolves.
		if (tp.equals(pth)) {
			TreePath ppath = tp.getParentPath();
			outliner.setSelectionPath(ppath);
		}
        model.removeNodeFromParent(node);
    }
    
    /** return the outline node for the server specified. May add to cache */
    DefaultMutableTreeNode getServerNode(ClusterServer server) {
        InetAddress addr = server.getAddress();
        DefaultMutableTreeNode srvnode = (DefaultMutableTreeNode)servernodes.get(addr);
        // Server nodes are keyed by address and sit directly under the root.
        if (srvnode == null) {
            srvnode = new DefaultMutableTreeNode(server);
            addNode(root, srvnode);
            servernodes.put(addr, srvnode);
            server.addObserver(this);
        }
        return srvnode;
    }
    DefaultMutableTreeNode getServerNodeByIP(InetAddress addr) {
        DefaultMutableTreeNode srvnode = (DefaultMutableTreeNode)servernodes.get(addr);
        return srvnode;
    }
    
    void updateServer(ClusterServer server) {
        DefaultMutableTreeNode srvnode = getServerNode(server);
        model.nodeChanged(srvnode);
    }
    
    void removeServer(ClusterServer server) {
        // getServerNode adds a node if there is none, so a node is always found to remove.
        DefaultMutableTreeNode node = getServerNode(server);
        removeNode(node);
        InetAddress addr = server.getAddress();
        servernodes.remove(addr);
        server.deleteObserver(this);
        // its IP and service nodes went with it, so a server that comes back gets them anew
        for (Enumeration e = IPnodes.elements(); e.hasMoreElements();)
            ((Hashtable)e.nextElement()).remove(addr);
        for (Enumeration e = servicenodes.elements(); e.hasMoreElements();)
            ((Hashtable)e.nextElement()).remove(addr);
    }
    
    /** sync cluster IP with the node that represents it
      This makes sure the outline tree data structures are all up to date wrt
      the cluster database state of an IP.
      The node for the given IP will:
          reflect that it is active on the correct server
          be displayed under the correct server, and just once under that server
          be created if not already in the database
    
      Info stored for an IP relates a virtual IP address to node info for that address.
      You keep it indexed by IP address and server it is on.
    */
    void updateIP(ClusterIP ip) {
        // IPnodes maps a virtual address to a table of server address → IPNodeInfo. There is one
        // tree node per server the IP is assigned to.
        Hashtable IPNodeInfoHash = (Hashtable)IPnodes.get(ip.getAddress());
        if (IPNodeInfoHash == null) {
            IPNodeInfoHash = new Hashtable();
            IPnodes.put(ip.getAddress(), IPNodeInfoHash);
            ip.addObserver(this);
        }
        
        // sync with current data -- clear all marks, then mark those that are live
        Enumeration e = IPNodeInfoHash.elements();
        while (e.hasMoreElements()) {
            IPNodeInfo info = (IPNodeInfo)e.nextElement();
            info.marked = false;
        }
        
        // Example: the IP was shown under servers A and B and now lists B and C. B is kept, C is
        // added if C's node exists, and A stays unmarked and is pruned.
        InetAddress[] servers = ip.getServers();
        for (int k = 0; k < servers.length; k++) {
            // is it represented?
            IPNodeInfo nodeinfo = (IPNodeInfo)IPNodeInfoHash.get(servers[k]);
            if (nodeinfo == null) {
                nodeinfo = new IPNodeInfo();
                DefaultMutableTreeNode srvnode = getServerNodeByIP(servers[k]);
                // Nothing is stored for this server, so a later update adds the node once the
                // server appears.
                if (srvnode == null) continue; // server not shown yet
                DefaultMutableTreeNode node = new DefaultMutableTreeNode(ip);
                nodeinfo.node = node;
                nodeinfo.marked = true;
                IPNodeInfoHash.put(servers[k], nodeinfo);
                addNode(srvnode, node);
            }
            // know ownership
            nodeinfo.marked = true;
            model.nodeChanged(nodeinfo.node);
        }
        // prune any that weren't marked
        // prune on a clone so the table can be changed while enumerating
        Hashtable clone = (Hashtable)IPNodeInfoHash.clone();
        
        Enumeration f = clone.keys();
        while (f.hasMoreElements()) {
            Object key = f.nextElement();
            // Entries are read from the live table and removed from it, while the keys come from
            // the clone.
            IPNodeInfo nodeinfo = (IPNodeInfo)IPNodeInfoHash.get(key);
            if (nodeinfo.marked == false) {
                removeNode(nodeinfo.node);
                IPNodeInfoHash.remove(key);
            }
        }
    }
    
    void removeIP(ClusterIP ip) {
        // turf ip, all instances of it on any servers
        InetAddress addr = ip.getAddress();
        Hashtable wip = (Hashtable)IPnodes.get(addr);
        // The IP was never shown, so there is nothing to remove.
        if (wip == null) return;
        
        IPnodes.remove(addr);
        ip.deleteObserver(this);
        
        Enumeration e = wip.elements();
        while (e.hasMoreElements()) {
            IPNodeInfo info = (IPNodeInfo)e.nextElement();
            DefaultMutableTreeNode ipnode = info.node;
            removeNode(ipnode);
        }
    }
    
    
    
    /** show the full path of the node */
    String getPathString(DefaultMutableTreeNode node) {
        // Example: a server node under the root yields "/" + cluster + "/" + server, using each
        // node's toString.
        String pathstr = "";
        TreeNode[] pth = model.getPathToRoot(node);
        for (int k = 0; k < pth.length; k++) {
            DefaultMutableTreeNode nd = (DefaultMutableTreeNode)pth[k];
            pathstr += "/" + nd;
        }
        return pathstr;
    }
    
    
    
    void updateService(ClusterService service) {
        ClusterIP ip = cluster.getIPByAddress(service.getAddress());
        // Services are only shown under virtual hosts the cluster knows about.
        if (ip == null) return;

        ClusterServiceKey svkey = new ClusterServiceKey(service);
        // servicenodes maps a service key to a table of server address → ServiceNodeInfo.
        Hashtable wserv = (Hashtable)servicenodes.get(svkey);
        if (wserv == null) {
            wserv = new Hashtable();
            servicenodes.put(svkey, wserv);
        }
        
        // sync with current data -- clear all marks, then mark those that are live
        Enumeration e = wserv.elements();
        while (e.hasMoreElements()) {
            ServiceNodeInfo info = (ServiceNodeInfo)e.nextElement();
            info.marked = false;
        }
        
        // sync (or add new ones)
        InetAddress[] servers = ip.getServers();
        Hashtable IPNodeInfoHash = (Hashtable)IPnodes.get(ip.getAddress());
        // This table exists only if updateIP has already run for this address.
        ASSERT(IPNodeInfoHash, "IPNodeInfoHash null");
        for (int k = 0; k < servers.length; k++) {
            // is it represented?
            ServiceNodeInfo info = (ServiceNodeInfo)wserv.get(servers[k]);
            if (info == null) {
                info = new ServiceNodeInfo();
                IPNodeInfo ipinfo = (IPNodeInfo)IPNodeInfoHash.get(servers[k]);
                // No entry is stored, so the service is attached on a later update once the IP
                // node exists.
                if (ipinfo == null) {
                    // no IP node under this server, so nowhere to attach the service
                    DEBUG("IPinfo null for server "
                        + servers[k]);
                    continue;
                }
                DefaultMutableTreeNode parent = ipinfo.node;
                ASSERT(parent, "parent is null");
                DefaultMutableTreeNode node = new DefaultMutableTreeNode(service);
                info.node = node;
                info.marked = true;
                addNode(parent, node);
                wserv.put(servers[k], info);
            }
            // have it now
            info.marked = true;
            model.nodeChanged(info.node);
        }
        // prune any that weren't marked
        e = wserv.keys();
        while (e.hasMoreElements()) {
            Object key = e.nextElement();
            ServiceNodeInfo info = (ServiceNodeInfo)wserv.get(key);
            if (info.marked == false) {
                removeNode(info.node);
                wserv.remove(key);
            }
        }
    }
    
    void removeService(ClusterService service) {
        // turf it
        Hashtable wserv = (Hashtable)servicenodes.get(service.getKey());
        // The service was never shown, so there is nothing to remove.
        if (wserv == null) return;
        
        servicenodes.remove(service.getKey());
        
        Enumeration e = wserv.keys();
        while (e.hasMoreElements()) {
            InetAddress srvaddr = (InetAddress)e.nextElement();
            ServiceNodeInfo info = (ServiceNodeInfo)wserv.get(srvaddr);
            removeNode(info.node);
        }
    }
    
    
    
    
    // cell renderer shared by all nodes
    Renderer renderer = new Renderer(this);
    
    void renderServer(DefaultMutableTreeNode node, ClusterServer server) {
        String desc = "Server " + server;
        if (server.isUp()) {
            desc += " OK";
            renderer.setIcon(serverIcon);
        }
        else {
            desc += " DOWN";
            renderer.setIcon(serverDownIcon);
            // The red colour lasts only for this cell, because the renderer resets the foreground
            // for each cell.
            renderer.setForeground(Color.red);
        }
        renderer.setText(desc);
    }
    
    void renderIP(DefaultMutableTreeNode node, ClusterIP ip) {
        String desc = "Virtual Host " + ip;
        // info about server this is on in node, parent in ip
        boolean active = false;
        boolean isFirst = false;
        // The server is found from the node's position in the tree, not from the IP. The same IP
        // appears under each of its servers.
        ClusterServer svm = getNodeServer(node);
        // With no server above the node, active and isFirst stay false and the inactive icon is
        // used.
        if (svm != null) {
            // get IP designation of this server, primary or backup
            if (svm.getAddress().equals(ip.getServers()[0])) {
                isFirst = true;
                desc += " (primary)";
            }
            else {
                desc += " (backup)";
            }
            
            // is it active on my server?
            DEBUG("IP: " + ip + " server "
                + svm + " active " + ip.getActiveServer());
            if (svm.getAddress().equals(ip.getActiveServer())) {
                desc += " Active";
                active = true;
            }
            else {
                desc += " Inactive";
            }
            
            // primaries in bold
            if (isFirst) {
                renderer.setFont(renderer.getBoldFont());
                if (active) {
                    renderer.setForeground(Color.darkGray);
                }
                else {
                    renderer.setForeground(Color.orange);
                }
            }
        }
        renderer.setText(desc);
        // Icons: an active IP uses ipIcon, an inactive primary uses ipPrimaryInactiveIcon, and an
        // inactive backup uses ipInactiveIcon.
        Icon icon = ipIcon;
        if (active == false) {
            if (isFirst) {
                icon = ipPrimaryInactiveIcon;
            }
            else {
                icon = ipInactiveIcon;
            }
        }
        renderer.setIcon(icon);
    }
    
    void renderService(DefaultMutableTreeNode node, ClusterService service) {
        String desc = service.getProtocolString()
            + " (port " + service.getPort() + ")";
        // find service on the right server
        boolean ok = true;
        ClusterServer svm = getNodeServer(node);
        // A service not under any server is shown with the normal icon and no status text.
        if (svm == null) {
            ok = true;
        }
        else {
            // status of the service on this server; unknown (3) if the server is down
            int status = svm.isUp() ?
                service.getStatus(svm.getAddress()) : ClusterService.STATUS_UNKNOWN;
            // Any other status value leaves the text without a suffix and keeps the normal icon.
            switch (status) {
            case ClusterService.STATUS_UP:
                desc += " Up";
                ok = true;
                break;
            case ClusterService.STATUS_DOWN:
                desc += " Down";
                ok = false;
                renderer.setForeground(Color.red);
                break;
            case ClusterService.STATUS_UNKNOWN:
                // the server may have died... yet this service may be up,
                // especially if this is a backup or shared service
                desc += " (status unknown)";
                ok = false;
                break;
            }
        }
        
        renderer.setText(desc);
        Icon icon = ok ? serviceIcon : serviceDownIcon;
        renderer.setIcon(icon);
    }
    
    /** return the server node that's in the path above n */
    ClusterServer getNodeServer(DefaultMutableTreeNode n) {
        // The path runs from the root down. Servers are direct children of the root, so the first
        // ClusterServer found is the owning server.
        TreeNode[] pth = model.getPathToRoot(n);
        for (int i = 0; i < pth.length; i++) {
            if (pth[i] instanceof DefaultMutableTreeNode) {
                Object nui = ((DefaultMutableTreeNode)pth[i]).getUserObject();
                if (nui instanceof ClusterServer) {
                    return (ClusterServer)nui;
                }
            }
        }
        return null;
    }
    
    void DEBUG(String s) {
        Dbg.DEBUG(this.getClass(), s);
    }
    
    void ASSERT(boolean b, String msg) {
        Dbg.ASSERT(this.getClass(), b, msg);
    }
    void ASSERT(Object o, String msg) {
		Dbg.ASSERT(this.getClass(), o, msg);
	}
    
}
