/*
 * Shows a quest in a bordered panel on a 176×208 screen and drives its accept, finish and close
 * flow with the server. Mode 1 shows the quest's description and objective above a BONUS strip and
 * an owner slot, and mode 2 shows its finish text. The constructor sizes the text area from
 * GameState.currentQuest, and paint redraws it. keyPressed scrolls line by line or sends request
 * 3006 or 3007, and onMessage turns each reply into closing, a mode switch or an error box. The
 * dialog shares GameState.currentQuest and pendingQuest with the host, and reset closes the host's
 * overlay if one is open, else its panel.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

// ======================================================================
// Class: QuestDialog
// ======================================================================
public final class QuestDialog extends BaseScreen {

    private int                 dialogWidth;
    private int                 dialogHeight;
    /**
     * Running y of the next text block during a draw pass; getFitState compares it against the
     * content area.
     */
    private int                 textY;
    /**
     * Scroll position passed to the scroller negated; it falls by scrollStep for each line
     * scrolled down and rises again on the way up.
     */
    private int                 scrollOffset;
    /**
     * Pixel offset added to contentTop where the body text starts; zero at the top and lowered by
     * one orange line height per scroll down, so it is never positive.
     */
    private int                 scrollShift;
    /**
     * Scrollbar movement per scrolled line, at least 1; set only when a scroller is created,
     * otherwise zero.
     */
    private int                 scrollStep;
    /**
     * Vertical bounds of the scrolling text area, fixed in the constructor; text is clipped to
     * them or skipped outside them.
     */
    private int                 contentTop;
    private int                 contentBottom;
    /**
     * 1 shows the quest details and 2 the finish text; paint, keyPressed and onMessage branch on
     * it, and any other value skips those branches.
     */
    private byte                mode;
    /**
     * True shows ACCEPT and makes fire send 3006; false shows FINISH and makes fire send 3007.
     */
    private boolean             isAcceptable;
    /**
     * Created only when the body is taller than the content area; while null, no bar is drawn.
     */
    private ScrollBar           scroller;
    /**
     * Cleared by a draw pass that reaches the end of the text inside the area and set again by
     * scrolling up; down keys scroll only while it is true.
     */
    private boolean             canScrollDown;

    /**
     * Reads GameState.currentQuest, which must be set, to lay out the title and body before the
     * first paint.
     */
    public QuestDialog( GameCanvas parent, byte mode, boolean isAcceptable ) {
        super( parent );
        this.dialogWidth  = 160;
        this.dialogHeight = 168;
        this.canScrollDown = true;
        this.mode = mode;
        this.isAcceptable = isAcceptable;

        // Text column width is the inner panel width minus 10 px of padding and the scrollbar
        // width. Example: with 2 palette colors and an 8 px bar, 160 - 4 - 10 - 8 = 138.
        int textWidth = ( this.dialogWidth - GameAssets.paletteColors.length * 2 - 10 - GameAssets.scrollImage.getWidth() );
        // The panel top is (208 - 168) / 2 = 20; the body starts below the border, a 2 px gap and
        // every wrapped title line.
        contentTop = ( 208 - this.dialogHeight ) / 2 + GameAssets.paletteColors.length + 2 + ( Fonts.title.ascent + Fonts.title.descent ) * Fonts.title.layoutLines( GameState.currentQuest.title, textWidth ).length;
        // The panel bottom is (208 + 168) / 2 = 188; the body ends above the border, the bag row,
        // two line-image heights and 15 px.
        contentBottom = ( 208 + this.dialogHeight ) / 2 - GameAssets.paletteColors.length - GameAssets.bgBagImage.getHeight() - GameAssets.bgLineImage.getHeight() * 2 - 15;

        // Body height is one line plus, for each non-empty text, a heading line and its wrapped
        // lines.
        int textHeight = 0;
        switch( this.mode ) {
        case 1:
            textHeight = ( Fonts.white.ascent + Fonts.white.descent );
            if ( !StringUtil.isEmpty( GameState.currentQuest.notice ) ) {
                textHeight += ( Fonts.white.ascent + Fonts.white.descent );
                textHeight += ( Fonts.white.layoutLines( GameState.currentQuest.notice, textWidth ).length * ( Fonts.white.ascent + Fonts.white.descent ) );
            }

            if ( !StringUtil.isEmpty( GameState.currentQuest.leader ) ) {
                textHeight += ( Fonts.white.ascent + Fonts.white.descent );
                textHeight += ( Fonts.white.layoutLines( GameState.currentQuest.leader, textWidth ).length * ( Fonts.white.ascent + Fonts.white.descent ) );
            } 

            if ( this.contentBottom - this.contentTop < textHeight ) {
                scroller = new ScrollBar( this.contentBottom - this.contentTop, textHeight );
                scrollStep = ( this.contentBottom - this.contentTop ) * ( Fonts.orange.ascent + Fonts.orange.descent ) / textHeight;
                scrollStep = ( scrollStep < 1 ) ? 1 : scrollStep;
            }
            break;

        case 2:
            textHeight = ( Fonts.white.ascent + Fonts.white.descent );
            if ( !StringUtil.isEmpty( GameState.currentQuest.motto ) ) {
                textHeight += ( Fonts.white.ascent + Fonts.white.descent );
                textHeight += ( Fonts.white.layoutLines( GameState.currentQuest.motto, textWidth ).length * ( Fonts.white.ascent + Fonts.white.descent ) );
            }

            if ( this.contentBottom - this.contentTop < textHeight ) {
                this.scroller = new ScrollBar( this.contentBottom - this.contentTop, textHeight );
                // Here twice the scroll image height is taken off the area before scaling, which
                // mode 1 does not do.
                scrollStep = ( this.contentBottom - this.contentTop - GameAssets.scrollImage.getHeight() * 2 ) * ( Fonts.orange.ascent + Fonts.orange.descent ) / textHeight;
                scrollStep = ( scrollStep < 1 ) ? 1 : scrollStep;
            } 
            break;
        }
    }

    /**
     * In mode 1 an acceptable, active quest shows only ACCEPT, which matches keyPressed ignoring
     * Back in that case; the bonus strip and owner slot are drawn after the body in both modes.
     */
    public final void paint( Graphics g ) {
        switch( mode ) {
        case 1:
            this.drawQuestInfo( g );
            if ( this.isAcceptable ) {
                if ( GameState.currentQuest.active ) {
                    host.paintButtons( g, "ACCEPT", null, true );
                } else {
                    host.paintButtons( g, "ACCEPT", "BACK", true );
                }
            } else {
                host.paintButtons( g, "FINISH", "BACK", true );
            }
            break;

        case 2:
            this.drawFinishInfo( g );
            host.paintButtons( g, "OK", "BACK", true );
            break;
        }

        // The strip starts at the panel's inner left edge, at a y stacked up from the panel bottom
        // past the bag row, 4 px, a line image and 15 px.
        int startX = ( 176 - this.dialogWidth ) / 2 + GameAssets.paletteColors.length;
        int startY = ( 208 + this.dialogHeight ) / 2 - GameAssets.paletteColors.length - GameAssets.bgBagImage.getHeight() - 4 - GameAssets.bgLineImage.getHeight() - 15;
        // The clip keeps the line image to the inner width, and the full-screen clip is restored
        // straight after.
        g.setClip( startX, startY, this.dialogWidth - GameAssets.paletteColors.length * 2, GameAssets.bgLineImage.getHeight() );
        g.drawImage( GameAssets.bgLineImage, startX, startY, 0 );
        g.setClip( 0, 0, 176, 208 );
        // The fill uses the panel background color and is one bag row tall.
        DrawUtil.fillRect( g, 4405290, startX, startY + GameAssets.bgLineImage.getHeight(), this.dialogWidth - GameAssets.paletteColors.length * 2, GameAssets.bgBagImage.getHeight() );
        startX += 2;

        Fonts.title.drawString( g, "BONUS", startX	, startY + GameAssets.bgLineImage.getHeight() + 2, Graphics.LEFT );
        // Steps past the heading by two line-image heights plus 12 px to reach the first bonus
        // row.
        startY += ( GameAssets.bgLineImage.getHeight() + 12 + GameAssets.bgLineImage.getHeight() );

        // The EX row appears only for a positive score and then pushes the MONEY row down one
        // line; MONEY, drawn as number icons, appears only for a positive level.
        if ( GameState.currentQuest.score > 0) {
            Fonts.orange.drawString( g, "EX: "	, startX + 5, startY, Graphics.LEFT );
            Fonts.white.drawString( g, String.valueOf( GameState.currentQuest.score ), startX + 5 + Fonts.orange.textWidth( "EX: ".toCharArray() ), startY, Graphics.LEFT );
            startY += ( Fonts.orange.ascent + Fonts.orange.descent );
        }
        if ( GameState.currentQuest.level > 0 ) {
            Fonts.orange.drawString( g, "MONEY: ", startX + 5, startY	, Graphics.LEFT );
            GameCanvas.drawNumberIcons( g, ( startX + 5 + Fonts.orange.textWidth( "MONEY: ".toCharArray() ) ), startY, GameState.currentQuest.level );
        }

        // The owner slot row sits 2 px above the bag-height band at the bottom of the inner panel.
        startY = ( 208 + this.dialogHeight ) / 2 - GameAssets.paletteColors.length - GameAssets.bgBagImage.getHeight() - 2;
        if ( GameState.currentQuest.owner != null ) {
            // The slot is half the bag image wide, with its right edge 2 px inside the panel's
            // inner right edge; the icon below is centred on that half-width.
            DrawUtil.drawClippedFrame( g, GameAssets.bgBagImage, ( 176 + this.dialogWidth ) / 2 - GameAssets.paletteColors.length - GameAssets.bgBagImage.getWidth() / 2 - 2, startY, 2, GameAssets.bgBagImage.getWidth() / 2, GameAssets.bgBagImage.getHeight(), 0 );
            if ( GameState.currentQuest.owner.icon != null ) {
                g.drawImage( GameState.currentQuest.owner.icon, ( 176 + this.dialogWidth ) / 2 - GameAssets.paletteColors.length - GameAssets.bgBagImage.getWidth() / 2 / 2 - 2 - GameState.currentQuest.owner.icon.getWidth() / 2, startY + ( GameAssets.bgBagImage.getHeight() - GameState.currentQuest.owner.icon.getHeight()) / 2, 0 );
            }
            // Rank is written only when above 1, right-aligned near the slot's bottom-right
            // corner.
            if ( GameState.currentQuest.owner.rank > 1 ) {
                Fonts.small.drawString( g, String.valueOf( GameState.currentQuest.owner.rank ), ( 176 + this.dialogWidth ) / 2 - GameAssets.paletteColors.length - 6, startY + GameAssets.bgBagImage.getHeight() - 4 - Fonts.small.ascent, Graphics.RIGHT );
            }
        }
    } 

    /**
     * Draws the leader text under DESCRIPTION and then the notice under OBJECTIVE, starting
     * scrollShift pixels from contentTop. Every early return leaves canScrollDown unchanged; only
     * getting through all present sections clears it.
     */
    private void drawQuestInfo( Graphics g ) {
        int startX = ( 176 - this.dialogWidth ) / 2;
        int startY = ( 208 - this.dialogHeight ) / 2;

        DrawUtil.drawPanelWithBorder( g, GameAssets.cornerMenuImage, GameAssets.paletteColors, 4405290, startX, startY, this.dialogWidth, this.dialogHeight);
        if ( this.scroller != null ) {
            // The bar sits against the inner right border, and its track starts at contentTop.
            this.scroller.drawBar( g, startX + this.dialogWidth - GameAssets.paletteColors.length - 2 - GameAssets.scrollImage.getWidth(), this.contentTop, -this.scrollOffset );
        }

        if ( GameState.currentQuest == null ) {
            return;
        }

        startX += ( 4 + GameAssets.paletteColors.length );
        int titleWidth = ( this.dialogWidth - GameAssets.paletteColors.length * 2 - 10 - GameAssets.scrollImage.getWidth() );
        Fonts.title.drawWrappedAt( g, GameState.currentQuest.title, startX, ( 208 - this.dialogHeight ) / 2 + GameAssets.paletteColors.length + 2, titleWidth, Graphics.LEFT );

        // textY advances through every block, shown or not, so blocks scrolled off the top still
        // push later ones down.
        this.textY = this.contentTop + this.scrollShift;
        if ( !StringUtil.isEmpty( GameState.currentQuest.leader ) ) {
            // A heading above the area is skipped but still counted in textY; one past the bottom
            // ends the pass.
            if ( this.getFitState( 0 ) == 2 ) {
                DrawUtil.drawClippedFrame( g, GameAssets.questClassImage, startX, this.textY + 2, Graphics.LEFT, GameAssets.questClassImage.getWidth() / 4, GameAssets.questClassImage.getHeight(), 1 );
                Fonts.orange.drawString( g, "DESCRIPTION", startX + GameAssets.questClassImage.getWidth() / 4 + 2, this.textY, Graphics.LEFT );
            } else if ( this.getFitState( 0 ) == 1 ) {
                return;
            }
            
            this.textY += ( Fonts.orange.ascent + Fonts.orange.descent );
            // drawWrappedClipped gets contentTop as the upper clip and the room left below as the
            // height, and returns the y after the text.
            this.textY = Fonts.white.drawWrappedClipped( g, GameState.currentQuest.leader, startX, this.textY, this.contentTop, titleWidth, this.contentBottom - this.textY, Graphics.LEFT );
            if ( this.getFitState( 0 ) == 1 ) {
                return;
            }
        }

        if ( !StringUtil.isEmpty( GameState.currentQuest.notice) ) {
            // Unlike the first section, this heading must lie inside the area with room for one
            // orange ascent, or the pass stops.
            if ( this.getFitState( 0 ) != 2 || this.contentBottom - this.textY < Fonts.orange.ascent ) {
                return;
            }

            DrawUtil.drawClippedFrame( g, GameAssets.questClassImage, startX, this.textY + 2, Graphics.LEFT, GameAssets.questClassImage.getWidth() / 4, GameAssets.questClassImage.getHeight(), 1 );
            Fonts.orange.drawString( g, "OBJECTIVE", startX + GameAssets.questClassImage.getWidth() / 4 + 2, this.textY, Graphics.LEFT);
            this.textY += ( Fonts.orange.ascent + Fonts.orange.descent );

            if ( this.getFitState( 0 ) != 2 || this.contentBottom - this.textY < Fonts.yellow.ascent ) {
                return;
            } 

            this.textY = Fonts.yellow.drawWrappedClipped( g, GameState.currentQuest.notice, startX, this.textY, this.contentTop, titleWidth, this.contentBottom - this.textY, Graphics.LEFT );
            if ( this.getFitState( 0 ) == 1 ) {
                return;
            }
        }
        // Reached only when all present text ended inside the area, so further down keys do
        // nothing until an up key.
        this.canScrollDown = false;
    }

    /**
     * Follows the same scheme as drawQuestInfo for the single motto section, with the title drawn
     * as one unwrapped line ending at contentTop.
     */
    private void drawFinishInfo( Graphics g ) {
        int startX = ( 176 - this.dialogWidth ) / 2;
        int startY = ( 208 - this.dialogHeight ) / 2;

        DrawUtil.drawPanelWithBorder( g, GameAssets.cornerMenuImage, GameAssets.paletteColors, 4405290, startX, startY, this.dialogWidth, this.dialogHeight );
        if ( this.scroller != null ) {
            this.scroller.drawBar( g, startX + this.dialogWidth - GameAssets.paletteColors.length - 2 - GameAssets.scrollImage.getWidth(), this.contentTop, -this.scrollOffset );
        } 
        if ( GameState.currentQuest == null ) {
            return;
        }

        startX += ( 4 + GameAssets.paletteColors.length );
        int titleWidth = ( this.dialogWidth - GameAssets.paletteColors.length * 2 - 10 - GameAssets.scrollImage.getWidth() );

        Fonts.title.drawString( g, GameState.currentQuest.title, startX, this.contentTop - ( Fonts.title.ascent + Fonts.title.descent ), Graphics.LEFT );
        this.textY = this.contentTop + this.scrollShift;
        if ( !StringUtil.isEmpty( GameState.currentQuest.motto ) ) {
            if ( this.getFitState( 0 ) == 2 ) {
                DrawUtil.drawClippedFrame( g, GameAssets.questClassImage, startX, this.textY + 2, Graphics.LEFT, GameAssets.questClassImage.getWidth() / 4, GameAssets.questClassImage.getHeight(), 1 );
                Fonts.orange.drawString( g, "FINISH DESCRIPTION", startX + GameAssets.questClassImage.getWidth() / 4 + 2, this.textY, Graphics.LEFT );
            } else if ( this.getFitState( 0 ) == 1 ) {
                return;
            } 
            this.textY += ( Fonts.orange.ascent + Fonts.orange.descent );
            this.textY = Fonts.white.drawWrappedClipped( g, GameState.currentQuest.motto, startX, this.textY, this.contentTop, titleWidth, this.contentBottom - this.textY, Graphics.LEFT );
            if ( this.getFitState( 0 ) == 1 ) {
                return;
            }
        }
        this.canScrollDown = false;
    }

    /**
     * Up and down keys only scroll. Example with a 12 px orange line and step 4: two downs give
     * scrollShift -24 and scrollOffset -8, two ups restore 0 and 0, and after that up does
     * nothing. Other keys go to the mode's actions.
     */
    public final void keyPressed( int keyCode ) {
        if ( Fonts.isUp( keyCode, false ) ) {
            if ( this.scrollShift < 0 ) {
                this.scrollShift += ( Fonts.orange.ascent + Fonts.orange.descent );
                this.scrollOffset += this.scrollStep;
                this.canScrollDown = true;
                return;
            }
        } else if ( Fonts.isDown( keyCode, false) ) {
            if ( this.canScrollDown ) {
                this.scrollShift -= ( Fonts.orange.ascent + Fonts.orange.descent );
                this.scrollOffset -= this.scrollStep;
                return;
            } 
        } else  {
            switch ( this.mode ) {
            case 1:
                // Fire sends 3006 for an acceptable quest and 3007 otherwise; the reply arrives in
                // onMessage.
                if ( Fonts.isFire( keyCode, false) ) {
                    if ( this.isAcceptable ) {
                        host.request( (byte) 0, true, true, (short) 3006, GameState.serverUrl );
                        return;
                    } 
                    host.request( (byte) 0, true, true, (short) 3007, GameState.serverUrl );
                    return;
                } else if ( Fonts.isBack( keyCode ) ) {
                    // Back is ignored on an active quest. Otherwise the dialog closes from the
                    // panel if that is a QuestDialog, else from the overlay, and currentQuest is
                    // dropped.
                    if ( this.isAcceptable ) {
                        if ( GameState.currentQuest.active ) {
                            return;
                        } 

                        if ( this.host.panel != null && this.host.panel instanceof QuestDialog ) {
                            GameState.currentQuest = null;
                            this.host.panel = null;
                            return;
                        } 
                        if ( this.host.overlay != null && this.host.overlay instanceof QuestDialog ) {
                            this.host.overlay = null;
                            if ( this.host.panel != null && this.host.panel instanceof QuestDialog ) {
                                return;
                            } 
                            GameState.currentQuest = null;
                        } 
                    } else {
                        // Back on a quest to finish opens a prompt box instead of closing.
                        host.dialog = new MessageBox( host, GameText.getPromptMessage( (byte) 43), (byte) 2 );
                        return;
                    } 
                } 
                break;

            case 2:
                if ( Fonts.isFire( keyCode, false) ) {
                    // With nothing pending, fire on the finish screen just closes it.
                    if ( GameState.pendingQuest == null ) {
                        this.reset();
                        return;
                    } 
                    // The dialog is made anew in mode 1 with a copy of pendingQuest, laid out for it.
                    GameState.currentQuest = new UnionData();
                    GameState.currentQuest.id = GameState.pendingQuest.id;
                    GameState.currentQuest.title = GameState.pendingQuest.title;
                    GameState.currentQuest.rank = GameState.pendingQuest.rank;
                    GameState.currentQuest.leader = GameState.pendingQuest.leader;
                    GameState.currentQuest.notice = GameState.pendingQuest.notice;
                    GameState.currentQuest.score = GameState.pendingQuest.score;
                    GameState.currentQuest.level = GameState.pendingQuest.level;
                    // The owner is rebuilt as a new Graphic holding only its id, name, flags,
                    // count and image, before pendingQuest is cleared and dropped.
                    if ( GameState.pendingQuest.owner != null ) {
                        Graphic graph = new Graphic();
                        graph.id = GameState.pendingQuest.owner.id;
                        graph.name = GameState.pendingQuest.owner.name;
                        graph.kind = GameState.pendingQuest.owner.kind;
                        graph.rank = GameState.pendingQuest.owner.rank;
                        graph.icon = GameState.pendingQuest.owner.icon;
                        GameState.currentQuest.owner = graph;
                    } 
                    GameState.pendingQuest.clearLists();
                    GameState.pendingQuest = null;
                    // The new dialog takes the host panel slot, whatever held it before.
                    this.host.panel = new QuestDialog( this.host, (byte) 1, true );
                }
                break;
            }
        } 
    }

    public final void keyReleased( int keyCode )  {}

    public final void onCommand( byte cmdCode ) {}

    /**
     * Clears the quest's lists and drops it, then closes the overlay when one is open, else the
     * panel, whichever of them holds this dialog.
     */
    public final void reset() {
        if ( GameState.currentQuest != null ) {
            GameState.currentQuest.clearLists();
            GameState.currentQuest = null;
        } 
        if ( this.host.overlay != null ) {
            this.host.overlay = null;
        } else {
            this.host.panel = null;
        } 
    }

    /**
     * Each time the dialog is shown it sends request 3005, and the reply is handled in onMessage.
     */
    public final void onVisibilityChange( boolean shown ) {
        if ( shown ) {
            host.request( (byte) 0, true, true, (short) 3005, GameState.serverUrl );
        } 
    }

    /**
     * Replies are matched by protocol id; a null request or any other id is ignored.
     */
    public final void onMessage( ServerRequest req, byte resultCode ) {
        if ( req == null ) {
            return;
        } 

        switch ( req.protocolId ) {
        // For 3005, result 1 closes the dialog; any other result shows the generic error box and
        // leaves the dialog open.
        case 3005:
            switch( resultCode ) {
            case 1:
                this.reset();
                return;
            default:
                host.dialog = new MessageBox( host, GameText.getErrorMessage( (byte) -1 ), (byte) 0 );
            } 
            break;

        case 3006:
            switch( resultCode ) {
            case 1:
                // When accepted, the character's info gains a summary union, plus a QUEST menu
                // action at position 0 when it has none yet. The lookup is skipped if characterId
                // is 0 or the character or its info is missing, but the dialog closes either way.
                GameCharacter currentChar;
                if ( GameState.characterId != 0 && ( currentChar = host.session.findCharacter((short) GameState.characterId) ) != null && currentChar.info != null ) {
                    if ( currentChar.info.getUnionCount() == 0 ) {
                        currentChar.info.insertAction( 0, new MenuItem( "QUEST", (byte) 126, true ) );
                    }
                    UnionData union = new UnionData();
                    union.id = GameState.currentQuest.id;
                    union.title = GameState.currentQuest.title;
                    union.rank = GameState.currentQuest.rank;
                    union.state = GameState.currentState;

                    currentChar.info.addUnion( union );
                }
                this.reset();
                break;

            // Results 2 to 6 show an error box and keep the dialog open; other results do nothing.
            case 2:
                host.dialog = new MessageBox( host, GameText.getErrorMessage( (byte) -1 ), (byte) 0 );
                break;

            case 3:
                host.dialog = new MessageBox( host, GameText.getErrorMessage( (byte) 8 ), (byte) 0 );
                break;

            case 4:
                host.dialog = new MessageBox( host, GameText.getErrorMessage( (byte) 10 ), (byte) 0 );
                break;

            case 5:
                host.dialog = new MessageBox( host, GameText.getErrorMessage( (byte) 11 ), (byte) 0 );
                break;

            case 6:
                host.dialog = new MessageBox( host, GameText.getErrorMessage( (byte) 12 ), (byte) 0 );
                break;
            }
            return;

        case 3007:
            switch( resultCode ) {
            case 1:
                // Only the mode changes, so the finish text is drawn with the scroll layout the
                // constructor computed for mode 1.
                this.mode = 2;
                break;

            // Unlike 3006, these failures also close the dialog after showing the error.
            case 2:
                host.dialog = new MessageBox( host, GameText.getErrorMessage( (byte) -1 ), (byte) 0 );
                this.reset();
                break;

            case 3:
                host.dialog = new MessageBox( host, GameText.getErrorMessage( (byte) 9 ), (byte) 0 );
                this.reset();
                break;

            case 4:
                host.dialog = new MessageBox( host, GameText.getErrorMessage( (byte) 10 ), (byte) 0 );
                this.reset();
                break;

            case 5:
                host.dialog = new MessageBox( host, GameText.getErrorMessage( (byte) 11 ), (byte) 0 );
                this.reset();
                break;
            }
            return;
        } 
    }

    // 0: above the content area, 1: past its bottom, 2: inside it
    private byte getFitState( int offset ) {
        // Bounds are inclusive, so a textY equal to contentTop or contentBottom counts as inside.
        // Example: with top 40 and bottom 150, textY 30 gives 0, 150 gives 2 and 151 gives 1.
        if ( textY < contentTop ) {
            return (byte) 0;
        } else if ( textY + offset > contentBottom ) {
            return (byte) 1;
        } else {
            return (byte) 2;
        }
    }

}
