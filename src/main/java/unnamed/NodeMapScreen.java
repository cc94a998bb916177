/*
 * Draws a scrollable map of GameState.mapNodes between the top bars and the bottom button bar,
 * using each node's width and height as its map x and y. The constructor sizes the view and the
 * scroll limits from the node extents and centres the view on the session's current position
 * (host.session.mapInfo). keyPressed records a scroll direction, keyReleased clears it, and paint
 * applies it 4 pixels per frame through applyScroll. paint draws link lines inside a clip, then
 * icons, the current-position arrow and labels with their own vertical bounds checks, then scroll
 * hints. One key sends request 2010, whose reply onMessage handles; back returns to the menu and
 * empties the node list.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class NodeMapScreen extends BaseScreen {

    /**
     * 0 means still, 1 up, 2 down, 3 left, 4 right; it stays set while a key is held and
     * applyScroll reads it on each paint.
     */
    private byte scrollDirection;
    /**
     * Height in pixels of the map viewport, from the bottom of the top bars to the top of the
     * bottom button bar.
     */
    private int viewHeight;
    /**
     * Map pixel at the left edge of the view; kept within 0..maxScrollX.
     */
    private int scrollX;
    /**
     * Map pixel at the top edge of the view; kept within 0..maxScrollY.
     */
    private int scrollY;
    /**
     * Largest scroll offsets that still bring the furthest node into the 176-pixel-wide screen or
     * the viewport; 0 when the map fits without scrolling.
     */
    private int maxScrollX;
    private int maxScrollY;

    public NodeMapScreen(GameCanvas host){
        super(host);
        scrollDirection = 0;
        viewHeight = 0;
        scrollX = 0;
        scrollY = 0;
        maxScrollX = 0;
        maxScrollY = 0;
        // Screen height 208 less the label bar, two button bars and the divider line. E.g. with
        // heights 20, 18 and 2 this gives 208 - 20 - 36 - 2 = 150, and the view spans y 40 to 190,
        // ending at the top of the bottom button bar.
        viewHeight = 208 - GameAssets.bgLabelImage.getHeight() - 2 * GameAssets.bgBtnImage.getHeight() - GameAssets.bgLineImage.getHeight();
        // E.g. a rightmost label edge of 300 gives maxScrollX 124, so scrolling fully right shows
        // map x 124 to 300.
        maxScrollX = maxNodeRight() - 176;
        if(maxScrollX < 0) maxScrollX = 0;
        maxScrollY = maxNodeBottom() - viewHeight;
        if(maxScrollY < 0) maxScrollY = 0;
        // Centres the view on the current position: scrollX = x - 88, so a position at x 50 gives
        // -38, which the clamp turns into 0.
        scrollX = host.session.mapInfo.width - 176 / 2;
        if(scrollX < 0)
            scrollX = 0;
        else if(scrollX > maxScrollX) 
            scrollX = maxScrollX;
        // Same centring vertically, using half of viewHeight and clamped to 0..maxScrollY.
        scrollY = host.session.mapInfo.height - viewHeight / 2;
        if(scrollY < 0)
            scrollY = 0;
        else if(scrollY > maxScrollY) scrollY = maxScrollY;
    }

    public final void paint(Graphics g){
        host.paintSelector(g, (byte)6, (byte)2);
        // With no nodes only the selector background is painted; the BACK button is not drawn in
        // that case.
        if(GameState.mapNodes == null || GameState.mapNodes.isEmpty()) return;
        // Top of the viewport, below the label bar, one button bar and the divider line; the link
        // pass draws only within clipY..clipY+viewHeight.
        int clipY = GameAssets.bgLabelImage.getHeight() + GameAssets.bgBtnImage.getHeight() + GameAssets.bgLineImage.getHeight();
        g.setClip(0, clipY, 176, viewHeight);
        int clipX = 0;
        // Scrolling happens once per paint, so a held key moves the map 4 pixels per repaint.
        applyScroll();
        // map origin on screen after scrolling; clipY stays the top of the view
        int originX = 0 - scrollX;
        int originY = clipY - scrollY;
        for(int i = 0; i < GameState.mapNodes.size(); i++)
        {
            MapNode node = (MapNode)GameState.mapNodes.elementAt(i);
            // Nodes without links draw no lines but still get an icon in the second pass. values
            // must be as long as scores.
            if(node.scores == null) continue;
            g.setColor(0x6E6E6E);
            int curX = originX + node.width;
            int curY = originY + node.height;
            // scores[j] and values[j] are the x and y of the j-th linked point; each link is drawn
            // as three parallel 1-pixel lines, making it 3 pixels thick.
            for(int j = 0; j < node.scores.length; j++)
            {
                int destX = originX + node.scores[j];
                int destY = originY + node.values[j];
                // Vertical link: the two extra copies are shifted sideways in x.
                if(node.width == node.scores[j])
                {
                    g.drawLine(curX + 1, curY, destX + 1, destY);
                    g.drawLine(curX, curY, destX, destY);
                    g.drawLine(curX - 1, curY, destX - 1, destY);
                    continue;
                }
                // Horizontal link: the two extra copies are shifted in y.
                if(node.height == node.values[j])
                {
                    g.drawLine(curX, curY + 1, destX, destY + 1);
                    g.drawLine(curX, curY, destX, destY);
                    g.drawLine(curX, curY - 1, destX, destY - 1);
                    continue;
                }
                // Diagonal links: the copies are shifted across the line, e.g. for a link going
                // right and down the offsets are (+1,-1) and (-1,+1), perpendicular to its (1,1)
                // direction.
                if(node.width < node.scores[j] && node.height < node.values[j])
                {
                    g.drawLine(curX + 1, curY - 1, destX + 1, destY - 1);
                    g.drawLine(curX, curY, destX, destY);
                    g.drawLine(curX - 1, curY + 1, destX - 1, destY + 1);
                } else if(node.width < node.scores[j] && node.height > node.values[j])
                {
                    g.drawLine(curX + 1, curY + 1, destX + 1, destY + 1);
                    g.drawLine(curX, curY, destX, destY);
                    g.drawLine(curX - 1, curY - 1, destX - 1, destY - 1);
                } else if(node.width > node.scores[j] && node.height < node.values[j])
                {
                    g.drawLine(curX + 1, curY + 1, destX + 1, destY + 1);
                    g.drawLine(curX, curY, destX, destY);
                    g.drawLine(curX - 1, curY - 1, destX - 1, destY - 1);
                } else if(node.width > node.scores[j] && node.height > node.values[j])
                {
                    g.drawLine(curX + 1, curY - 1, destX + 1, destY - 1);
                    g.drawLine(curX, curY, destX, destY);
                    g.drawLine(curX - 1, curY + 1, destX - 1, destY + 1);
                }
            }

        }

        // Icons and labels may extend past the viewport, so the clip is reset to the full screen
        // and each draw below checks its own vertical range instead.
        g.setClip(0, 0, 176, 208);
        for(int i = 0; i < GameState.mapNodes.size(); i++)
        {
            MapNode node = (MapNode)GameState.mapNodes.elementAt(i);
            // Nodes of kind 3, 4 or 5 get no icon and no label; they show only through link lines.
            if(node.kind == 3 || node.kind == 4 || node.kind == 5) continue;
            int curX = originX + node.width;
            int curY = originY + node.height;
            // Kind 1 uses the city icon and any other kind the field icon; the icon's bottom
            // centre sits on the node point, and it is drawn only if it lies wholly between clipY
            // and the top of the bottom button bar.
            if(node.kind == 1)
            {
                if(curY - GameAssets.mapCityImage.getHeight() >= clipY && curY <= 208 - GameAssets.bgBtnImage.getHeight()) g.drawImage(GameAssets.mapCityImage, curX - GameAssets.mapCityImage.getWidth() / 2, curY - GameAssets.mapCityImage.getHeight(), 0);
            } else if(curY - GameAssets.mapFieldImage.getHeight() >= clipY && curY <= 208 - GameAssets.bgBtnImage.getHeight()) g.drawImage(GameAssets.mapFieldImage, curX - GameAssets.mapFieldImage.getWidth() / 2, curY - GameAssets.mapFieldImage.getHeight(), 0);
            // The arrow marks the node whose coordinates equal the session's mapInfo position.
            if(node.width == host.session.mapInfo.width && node.height == host.session.mapInfo.height && curY - GameAssets.mapArrowImage.getHeight() >= clipY && curY <= 208 - GameAssets.bgBtnImage.getHeight()) 
                g.drawImage(GameAssets.mapArrowImage, curX - GameAssets.mapArrowImage.getWidth() / 2, curY - GameAssets.mapArrowImage.getHeight(), 0);
            // The label starts 8 pixels above the node point and wraps at 90 pixels; it is skipped
            // when its top is above the view or its wrapped height would reach the button bar.
            if(curY - 8 < clipY || curY - 8 > 208 - GameAssets.bgBtnImage.getHeight() - Fonts.white.measureWrappedHeight(node.label, 90)) continue;
            Fonts.white.drawWrappedAt(g, node.label, curX, curY - 8, 90, 1);
        }

        // Edge arrows show the directions that still have map to scroll to; the left arrow is the
        // right one flipped, and the vertical ones are rotations of it.
        if(scrollX > 0)
            DrawUtil.drawTransformedImage(g, GameAssets.arrowSelImage, 0, clipY + (viewHeight - GameAssets.arrowSelImage.getHeight()) / 2, DrawUtil.FLIP_HORIZONTAL);
        if(scrollX < maxScrollX) 
            g.drawImage(GameAssets.arrowSelImage, 176 - GameAssets.arrowSelImage.getWidth(), clipY + (viewHeight - GameAssets.arrowSelImage.getHeight()) / 2, 0);
        if(scrollY > 0)
            DrawUtil.drawTransformedImage(g, GameAssets.arrowSelImage, (176 - GameAssets.arrowSelImage.getHeight()) / 2, clipY, DrawUtil.ROTATE_90);
        if(scrollY < maxScrollY)
            DrawUtil.drawTransformedImage(g, GameAssets.arrowSelImage, (176 - GameAssets.arrowSelImage.getHeight()) / 2, 208 - GameAssets.bgBtnImage.getHeight() - GameAssets.arrowSelImage.getWidth(), DrawUtil.ROTATE_270);
        
        // Only BACK is offered; the left soft button stays empty.
        host.paintButtons(g, null, "BACK", false);
    }

    public final void keyPressed(int key){
        // Direction keys only record a direction; the movement itself happens in paint.
        if(Fonts.isOneCode(key))
        {
            host.request((byte)0, true, true, (short)2010, GameState.serverUrl);
            return;
        } else if(Fonts.isLeft(key, false))
        {
            scrollDirection = 3;
            return;
        } else if(Fonts.isRight(key, false))
        {
            scrollDirection = 4;
            return;
        } else if(Fonts.isUp(key, false))
        {
            scrollDirection = 1;
            return;
        } else if(Fonts.isDown(key, false))
        {
            scrollDirection = 2;
            return;
        } else if(Fonts.isBack(key))
            reset();
    }

    public final void keyReleased(int key){
        // Releasing any key stops scrolling.
        scrollDirection = 0;
    }

    public final void onCommand(byte action){
    }

    /**
     * Returns to the menu, drops the panel and empties the shared node list; a NodeMapScreen built
     * on the emptied list paints no map.
     */
    public final void reset(){
        host.returnToMenu();
        host.panel = null;
        if(GameState.mapNodes != null) GameState.mapNodes.removeAllElements();
    }

    public final void onVisibilityChange(boolean state){
    }

    public final void onMessage(ServerRequest request, byte responseCode){
        if(request == null)
            return;
        // Only replies to request 2010 are handled; all others are ignored.
        switch (request.protocolId)
        {
            default:
                break;

            // Success replaces this screen with MainMenu (the area map). The node list is emptied first.
            case 2010: 
                // Code 2 shows the generic error message and keeps this screen open.
                if(responseCode == 2)
                {
                    host.dialog = new MessageBox(host, GameText.getErrorMessage((byte)-1), (byte)0);
                    return;
                }
                if(responseCode == 1)
                {
                    host.panel = null;
                    if(GameState.mapNodes != null) GameState.mapNodes.removeAllElements();
                    host.panel = new MainMenu(host);
                    return;
                }
                break;
        }
    }

    /**
     * Rightmost extent of any node label. Labels are centred, so half the label width is added to
     * node.width. Returns 0 for an empty map.
     */
    private static int maxNodeRight(){
        if(GameState.mapNodes == null || GameState.mapNodes.isEmpty()) return 0;
        int maxRight = 0;
        for(int i = 0; i < GameState.mapNodes.size(); i++)
        {
            MapNode node = (MapNode)GameState.mapNodes.elementAt(i);
            int currentRight = node.width + Fonts.white.textWidth(node.label.toCharArray()) / 2;
            System.out.println((new StringBuffer()).append(maxRight).append("--").append(currentRight).toString());
            if(maxRight < currentRight) maxRight = currentRight;
        }

        return maxRight;
    }

    /**
     * Lowest extent of any node: its y plus the city icon height plus a 5-pixel margin, e.g. y 200
     * with a 16-pixel icon gives 221. Returns 0 for an empty map.
     */
    private static int maxNodeBottom(){
        if(GameState.mapNodes == null || GameState.mapNodes.isEmpty()) return 0;
        int maxBottom = 0;
        for(int i = 0; i < GameState.mapNodes.size(); i++)
        {
            MapNode node = (MapNode)GameState.mapNodes.elementAt(i);
            System.out.println((new StringBuffer()).append(maxBottom).append("--").append(node.height).toString());
            if(maxBottom < node.height + GameAssets.mapCityImage.getHeight() + 5) maxBottom = node.height + GameAssets.mapCityImage.getHeight() + 5;
        }

        return maxBottom;
    }

    /**
     * Moves the view 4 pixels in the held direction and clamps it to the scroll range, e.g.
     * scrollY 2 moving up becomes -2 and then 0.
     */
    private void applyScroll(){
        if(scrollDirection == 0) return;
        switch (scrollDirection)
        {
            case 1: // '\001'
                if(scrollY > 0) scrollY -= 4;
                if(scrollY < 0) scrollY = 0;
                break;

            case 2: // '\002'
                if(scrollY < maxScrollY) scrollY += 4;
                if(scrollY > maxScrollY) scrollY = maxScrollY;
                break;

            case 3: // '\003'
                if(scrollX > 0) scrollX -= 4;
                if(scrollX < 0) scrollX = 0;
                break;

            case 4: // '\004'
                if(scrollX < maxScrollX) scrollX += 4;
                if(scrollX > maxScrollX) scrollX = maxScrollX;
                break;

            default:
            	break;
        }
    }
}
