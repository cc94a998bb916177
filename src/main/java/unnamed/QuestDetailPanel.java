/*
 * Shows GameState.currentQuest in one of three layouts picked by mode: 1 lists description and
 * objective with an accept or finish button, 2 lists objective, progress rows and description, and
 * 3 shows the motto with an OK button. The constructor measures the starting mode's content
 * against the viewport between textTop and panelBottom and adds a ScrollBar when the content
 * overflows. paint draws the layout from drawY = textTop + scrollY, then a bonus strip below
 * panelBottom. keyPressed shifts scrollY and sends the accept (3006) or finish (3007) request, and
 * onMessage applies the reply, updating the character's quest list and closing through reset.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class QuestDetailPanel extends BaseScreen
{
	/**
	 * Created only when the measured content is taller than the viewport and null otherwise; the
	 * drawBar calls and the mode-2 offset updates check it for null.
	 */
	private ScrollBar scroller;
	/**
	 * Thumb position passed negated to drawBar; it moves by scrollUnit for each line scrolled and
	 * drops below zero as the user scrolls down.
	 */
	private int scrollOffset;
	/**
	 * Vertical content shift: 0 at the top and negative as the user scrolls down; it is added to
	 * textTop to give the first drawY of each paint.
	 */
	private int scrollY;
	/**
	 * Top of the scrolling text area; the quest title sits one title-font line above it and does
	 * not scroll.
	 */
	private int textTop;
	/**
	 * Bottom of the scrolling text area, leaving room for the bonus strip and the button bar
	 * beneath it.
	 */
	private int panelBottom;
	/**
	 * Running y of the next row during a paint; sectionState reads it to decide whether that row
	 * is above, inside or below the viewport.
	 */
	private int drawY;
	private int scrollUnit;
	/**
	 * Cleared when a paint reaches the end of the content without passing panelBottom, which stops
	 * further down-scrolling; set again whenever the user scrolls up.
	 */
	private boolean canScrollBack;
	/**
	 * Chooses both the paint routine and the key handling: 1 info, 2 list, 3 simple.
	 */
	private byte mode;
	/**
	 * In mode 1, selects the ACCEPT label with request 3006 rather than FINISH with request 3007.
	 */
	private boolean acceptMode;
	/**
	 * Non-null only when the title is too wide for the text column; the title is then drawn
	 * scrolling instead of as plain text.
	 */
	private ScrollingText descriptionText;
	
	/**
	 * currentOption becomes the mode and flag becomes acceptMode. GameState.currentQuest must be
	 * set, because the title width check reads it before any branch.
	 */
	public QuestDetailPanel(GameCanvas game, byte currentOption, boolean flag)
	{
		super(game);
		this.canScrollBack = true;
		this.mode = 1;
		int questNameWidth;
		// a title wider than the text area scrolls
		if((questNameWidth=Fonts.title.textWidth(GameState.currentQuest.title.toCharArray())) > 176-(8+GameAssets.questClassImage.getWidth()/4)*2)
		{
			this.descriptionText = new ScrollingText(Fonts.title, GameState.currentQuest.title, 176, 208);
		}
		
		this.mode = currentOption;
		this.acceptMode = flag;
		// Left edge of the text column: an 8-pixel margin plus one quarter of questClassImage's
		// width, which is the width drawClippedFrame shows per icon.
		int iconEndX = 8+GameAssets.questClassImage.getWidth()/4;
		// Reserves the button bar, two orange lines and a title ascent for the bonus rows, plus 6
		// pixels and the separator line; paint starts the bonus strip at panelBottom+2.
		this.panelBottom = 208-GameAssets.bgBtnImage.getHeight()-2*(Fonts.orange.ascent+Fonts.orange.descent)-Fonts.title.ascent-6-GameAssets.bgLineImage.getHeight();
		
		switch(this.mode) {
		case 1:
		{
			// Mode 1 puts the title under the button bar and separator, so the text starts one
			// title line plus 5 pixels lower.
			this.textTop = GameAssets.bgBtnImage.getHeight()+GameAssets.bgLineImage.getHeight()+5+(Fonts.title.ascent+Fonts.title.descent);
			// Text wraps to the width left after the icon column, the scroll bar image and a
			// 3-pixel gap.
			int itemWidth = 176-iconEndX-GameAssets.scrollImage.getWidth()-3;
			// j totals the height paint will use: one orange header line plus the wrapped lines of
			// each non-blank section.
			int j=0;
			if(!StringUtil.isBlank(GameState.currentQuest.notice))
			{
				j=j+Fonts.orange.ascent+Fonts.orange.descent
					+Fonts.yellow.layoutLines(GameState.currentQuest.notice, itemWidth).length*(Fonts.yellow.ascent+Fonts.yellow.descent);
			}
			if(!StringUtil.isBlank(GameState.currentQuest.leader))
			{
				j=j+Fonts.orange.ascent+Fonts.orange.descent
						+Fonts.white.layoutLines(GameState.currentQuest.leader, itemWidth).length*(Fonts.white.ascent+Fonts.white.descent);
			}
			if((this.panelBottom-this.textTop)<j)
			{
				this.scroller = new ScrollBar((this.panelBottom-this.textTop), j);
				// One orange line is scaled to bar units: a viewport of 100 with 12-pixel lines
				// and 300 pixels of content gives 100*12/300 = 4. With 2000 pixels of content it
				// rounds to 0, so it is raised to 1.
				this.scrollUnit = (this.panelBottom-this.textTop)
						*(Fonts.orange.ascent+Fonts.orange.descent)/j;
				this.scrollUnit = this.scrollUnit<1?1:this.scrollUnit;
			}
			break;
		}
		case 2:
		{
			// Mode 2 also stacks bgLabelImage and a 2-pixel gap above the title, so textTop sits
			// lower than in mode 1.
			this.textTop = GameAssets.bgLabelImage.getHeight()+GameAssets.bgBtnImage.getHeight()+GameAssets.bgLineImage.getHeight()+2+(Fonts.title.ascent+Fonts.title.descent);
			int itemWidth = 176-iconEndX-GameAssets.scrollImage.getWidth()-3;
			int rewardHeight = Fonts.title.ascent+Fonts.title.descent;
			if(!StringUtil.isBlank(GameState.currentQuest.notice))
			{
				rewardHeight=rewardHeight+Fonts.orange.ascent+Fonts.orange.descent
						+Fonts.white.layoutLines(GameState.currentQuest.notice, itemWidth).length*(Fonts.white.ascent+Fonts.white.descent);
			}
			// Adds one white line per progress row, as paintList draws them: one for flag 2's
			// extra text, one per member for flag 3 and one per item for flag 4; other flags add
			// nothing.
			switch(GameState.currentQuest.flags)
			{
			case 2:
			{
				if(!StringUtil.isBlank(GameState.currentQuest.extra))
				{
					rewardHeight=rewardHeight+Fonts.white.ascent+Fonts.white.descent;
				}
				break;
			}
			case 3:
			{
				if(GameState.currentQuest.memberCount()>0)
				{
					for(byte a=0;a<GameState.currentQuest.memberCount();a++)
					{
						rewardHeight=rewardHeight+Fonts.white.ascent+Fonts.white.descent;
					}
				}
				break;
			}
			case 4:
			{
				if(GameState.currentQuest.itemCount()>0)
				{
					for(byte a=0;a<GameState.currentQuest.itemCount();a++)
					{
						rewardHeight=rewardHeight+Fonts.white.ascent+Fonts.white.descent;
					}
				}
				break;
			}
			}
			if(!StringUtil.isBlank(GameState.currentQuest.leader))
			{
				rewardHeight=rewardHeight+Fonts.white.ascent+Fonts.white.descent
						+Fonts.white.layoutLines(GameState.currentQuest.leader, itemWidth).length*(Fonts.white.ascent+Fonts.white.descent);
			}
			if((this.panelBottom-this.textTop)<rewardHeight)
			{
				this.scroller = new ScrollBar(this.panelBottom-this.textTop, rewardHeight);
				this.scrollUnit = (this.panelBottom-this.textTop)
						*(Fonts.orange.ascent+Fonts.orange.descent)/rewardHeight;
				this.scrollUnit = this.scrollUnit<1?1:this.scrollUnit;
			}
			break;
		}
		case 3:
		{
			// Mode 3 leaves a 10-pixel gap under the button bar and separator before the text.
			this.textTop = GameAssets.bgBtnImage.getHeight()+GameAssets.bgLineImage.getHeight()+10+(Fonts.title.ascent+Fonts.title.descent);
			int itemWidth = 176-iconEndX-GameAssets.scrollImage.getWidth()-3;
			int messageHeight = Fonts.title.ascent+Fonts.title.descent;
			// Only the motto is shown in mode 3: one header line plus its wrapped lines.
			if(!StringUtil.isBlank(GameState.currentQuest.motto))
			{
				messageHeight=messageHeight+Fonts.white.ascent+Fonts.white.descent
						+Fonts.white.layoutLines(GameState.currentQuest.motto, itemWidth).length*(Fonts.white.ascent+Fonts.white.descent);
			}
			if((this.panelBottom-this.textTop)<messageHeight)
			{
				this.scroller = new ScrollBar(this.panelBottom-this.textTop, messageHeight);
				this.scrollUnit = (this.panelBottom-this.textTop)
						*(Fonts.orange.ascent+Fonts.orange.descent)/messageHeight;
				this.scrollUnit = this.scrollUnit<1?1:this.scrollUnit;
			}
			break;
		}
		}
	}
	
	/**
	 * Draws the mode's layout and button labels, then the bonus strip, which does not scroll. The
	 * strip shows an EX row when score is positive, a MONEY row as number icons when level is
	 * positive, and an item slot at the bottom right when the quest has an owner graphic.
	 */
	public final void paint(Graphics graphics)
	{
		switch(this.mode) {
		case 1:
		{
			this.paintInfo(graphics);
			if(this.acceptMode)
			{
				this.host.paintButtons(graphics, "ACCEPT", "BACK", false);
			}else{
				this.host.paintButtons(graphics, "FINISH", "BACK", false);
			}
			break;
		}
		case 2:
		{
			this.paintList(graphics);
			// Mode 2 offers only BACK, and mode 3 offers only OK.
			this.host.paintButtons(graphics,null,"BACK",false);
			break;
		}
		case 3:
		{
			this.paintSimple(graphics);
			this.host.paintButtons(graphics, "OK", null, false);
			break;
		}
		}
		//REWARD
		int i=this.panelBottom+2;
		// The strip starts 2 pixels below panelBottom, the gap the constructor subtracted, with a
		// separator and a dark fill tall enough for the BONUS title and two orange rows.
		graphics.drawImage(GameAssets.bgLineImage, 0, i, 0);
		DrawUtil.fillRect(graphics, 0x211819, 0, i+GameAssets.bgLineImage.getHeight(),
				176, 2*(Fonts.orange.ascent+Fonts.orange.descent)
				+Fonts.title.ascent+4);
		Fonts.title.drawString(graphics, "BONUS", 3+2, i+GameAssets.bgLineImage.getHeight()+2, Graphics.LEFT);
		
		// Y of the first bonus row, below the separator and the BONUS title; it moves down one
		// orange line only when the EX row is drawn, so MONEY moves up when score is 0.
		int j = i+(GameAssets.bgLineImage.getHeight()+Fonts.title.ascent+4);
		
		if(GameState.currentQuest.score>0)
		{
			Fonts.orange.drawString(graphics, "EX: ", 10, j, Graphics.LEFT);
			Fonts.white.drawString(graphics, String.valueOf(GameState.currentQuest.score), 13+Fonts.orange.textWidth("EX: ".toCharArray()), j, Graphics.LEFT);
			j = j +(Fonts.orange.ascent+Fonts.orange.descent);
		}
		if(GameState.currentQuest.level>0)
		{
			Fonts.orange.drawString(graphics, "MONEY: ", 10, j, Graphics.LEFT);
			GameCanvas.drawNumberIcons(graphics, 13+Fonts.orange.textWidth("MONEY: ".toCharArray()), j, GameState.currentQuest.level);
		}
		
		// j is reused as the top of the item slot, which sits directly above the button bar with a
		// 2-pixel gap.
		j = 208-GameAssets.bgBtnImage.getHeight()-2-GameAssets.bgBagImage.getHeight();
		
		if(GameState.currentQuest.owner!=null)
		{
			// The ITEM label is right-aligned just left of the slot, with its top one ascent above
			// the slot's bottom edge.
			Fonts.orange.drawString(graphics, "ITEM: ", 176-GameAssets.bgBagImage.getWidth()/2-3-3,
					208-GameAssets.bgBtnImage.getHeight()-Fonts.orange.ascent-2, Graphics.RIGHT);
			// Draws a half-width piece of bgBagImage whose left edge is bagW/2+4 pixels from the
			// right screen edge.
			DrawUtil.drawClippedFrame(graphics, GameAssets.bgBagImage,
					176-GameAssets.bgBagImage.getWidth()/2-4, j, 2,
					GameAssets.bgBagImage.getWidth()/2, GameAssets.bgBagImage.getHeight(),
					0);
			if(GameState.currentQuest.owner.icon!=null)
			{
				// Centres the icon in that piece: its centre x is 176-bagW/4-4, half a piece to
				// the right of the piece's left edge.
				graphics.drawImage(GameState.currentQuest.owner.icon,
						176-GameAssets.bgBagImage.getWidth()/4-4-GameState.currentQuest.owner.icon.getWidth()/2,
						j+(GameAssets.bgBagImage.getHeight()-GameState.currentQuest.owner.icon.getHeight())/2,
						0);
			}
			// The rank appears as a count in the slot's lower-right corner only when it is above
			// 1.
			if(GameState.currentQuest.owner.rank>1)
			{
				Fonts.small.drawString(graphics, String.valueOf(GameState.currentQuest.owner.rank), 168,
						j+GameAssets.bgBagImage.getHeight()-1-3-Fonts.small.ascent,
						Graphics.RIGHT);
			}
		}
	}
	
	/**
	 * Mode 1 body: background, scroll bar, character name, title, then DESCRIPTION (leader) and
	 * OBJECTIVE (notice) from drawY. A row above textTop is skipped but still advances drawY. The
	 * method returns as soon as a row falls below panelBottom, which leaves canScrollBack true so
	 * the down key can scroll further.
	 */
	private void paintInfo(Graphics graphics)
	{
		GameCanvas.paintBackground(graphics, (byte)0);
		if(this.scroller != null){
			// scrollOffset falls as the user scrolls down, so its negation moves the thumb down
			// the track.
			this.scroller.drawBar(graphics, 174-GameAssets.scrollImage.getWidth(),
					this.textTop, -this.scrollOffset);
		}
		String string;
		// Without a quest, only the background and bar are drawn.
		if(GameState.currentQuest == null) return;
		
		int textX = 8+GameAssets.questClassImage.getWidth()/4;
		TextFont font = Fonts.orange;
		int itemWidth = 176-textX-GameAssets.scrollImage.getWidth()-3;
		
		// Centres the title font's ascent in a 14-pixel header band that starts 3 pixels from the
		// top: an ascent of 10 gives y = 3 + 2 = 5.
		int i = 3+(14-Fonts.title.ascent)/2;
		if(this.host.session.getCharacter() != null){
			string = this.host.session.getCharacter().info.name;
			Fonts.title.drawString(graphics, string,
					textX, i, Graphics.LEFT);
		}
		i = this.textTop-(Fonts.title.ascent+Fonts.title.descent);
		if(this.descriptionText != null){
			this.descriptionText.drawScroll(graphics, textX, i,
					176-textX-textX);
		}else{
			Fonts.title.drawString(graphics, GameState.currentQuest.title, textX, i
					,Graphics.LEFT);
		}
		
		this.drawY = this.textTop;
		this.drawY=this.drawY+this.scrollY;
		//DESCRIPTION
		if(!StringUtil.isBlank(GameState.currentQuest.leader))
		{

			// The header and its icon are drawn only when visible. Above the viewport the header
			// is skipped but still takes its line, so the rows below land where the scroll puts
			// them.
			byte state = this.sectionState(0);
			font = Fonts.orange;
			if(state == 2)
			{
				DrawUtil.drawClippedFrame(graphics, GameAssets.questClassImage, 5, this.drawY+1+1, 4
						, GameAssets.questClassImage.getWidth()/4, GameAssets.questClassImage.getHeight(), 1);
				font.drawString(graphics,
						"DESCRIPTION",
						textX,
						this.drawY, Graphics.LEFT);
			}else if(state == 1){
				return;
			}
			this.drawY=this.drawY+font.ascent+font.descent;
			
			// The state is checked again after the header has advanced drawY; the body is drawn
			// unless it would start below the viewport.
			state = this.sectionState(0);
			font = Fonts.white;
			if(state != 1)
			{
				// drawWrappedClipped gets the larger of drawY and textTop as the argument after y,
				// and the space left above panelBottom as its height. The y it returns becomes the
				// next drawY.
				if(this.drawY > this.textTop){
					this.drawY = font.drawWrappedClipped(graphics,GameState.currentQuest.leader,
							textX, this.drawY,
							this.drawY, itemWidth,
							this.panelBottom - this.drawY,Graphics.LEFT);
				}else{
					this.drawY = font.drawWrappedClipped(graphics,GameState.currentQuest.leader,
							textX, this.drawY,
							this.textTop, itemWidth,
							this.panelBottom - this.drawY,Graphics.LEFT);
				}
			}
			// Stops when the description ended below the viewport, so the objective is not drawn
			// off-screen.
			if(this.sectionState(0) == 1) return;
		}
		if(!StringUtil.isBlank(GameState.currentQuest.notice))
		{
			// A header above textTop is skipped but still advances drawY; one already below
			// panelBottom ends the paint.
			byte state = this.sectionState(0);
			font = Fonts.orange;
			// This header is drawn when it starts inside the area and its ascent still fits above panelBottom.
			if(this.drawY >= this.textTop && this.panelBottom > this.drawY && 
					this.panelBottom-this.drawY > font.ascent)
			{
				DrawUtil.drawClippedFrame(graphics, GameAssets.questClassImage, 5, this.drawY+1+1, 4
						, GameAssets.questClassImage.getWidth()/4, GameAssets.questClassImage.getHeight(), 1);
				font.drawString(graphics,
					"OBJECTIVE",
					textX,
					this.drawY, Graphics.LEFT);
			}else if(state == 1){
				return;
			}
			
			this.drawY=this.drawY+font.ascent+font.descent;
			
			// Stops if not even one yellow ascent fits under the header.
			if(this.panelBottom <= this.drawY || 
					this.panelBottom - this.drawY <= Fonts.yellow.ascent) return;
			font = Fonts.yellow;
			if(this.drawY > this.textTop){
				this.drawY = font.drawWrappedClipped(graphics,GameState.currentQuest.notice,
						textX, this.drawY,
						this.drawY, itemWidth,
						this.panelBottom - this.drawY,Graphics.LEFT);
			}else{
				this.drawY = font.drawWrappedClipped(graphics,GameState.currentQuest.notice,
						textX, this.drawY,
						this.textTop, itemWidth,
						this.panelBottom - this.drawY,Graphics.LEFT);
			}
			if(this.sectionState(0) == 1) return;
		}
		// Reached only when drawY ended each section at or above panelBottom; this disables the
		// down key until the user scrolls up again.
		this.canScrollBack = false;
	}
	
	/**
	 * Mode 2 body: selector frame, scroll bar and title, then OBJECTIVE, the progress rows picked
	 * by flags, and DESCRIPTION, following the same skip-above, stop-below rule as paintInfo.
	 */
	private void paintList(Graphics graphics)
	{
		String string;
		int drawOffset = 8+GameAssets.questClassImage.getWidth()/4;
		TextFont font = Fonts.orange;
		this.host.paintSelector(graphics, (byte)0, (byte)3);
		if(this.scroller != null){
			this.scroller.drawBar(graphics, 174-GameAssets.scrollImage.getWidth(),
					this.textTop, -this.scrollOffset);
		}
		
		int itemWidth = 176-drawOffset-GameAssets.scrollImage.getWidth()-3;
		int i = this.textTop-(Fonts.title.ascent+Fonts.title.descent);
		string = GameState.currentQuest.title;
		if(this.descriptionText != null)
		{
			this.descriptionText.drawScroll(graphics, drawOffset, i,
					176-drawOffset-drawOffset);
		}else{
			Fonts.title.drawString(graphics, string,
					drawOffset, i,
					Graphics.LEFT);
		}
		
		this.drawY = this.textTop + this.scrollY;
		
		//OBJECTIVE
		if(!StringUtil.isBlank(GameState.currentQuest.notice))
		{
			byte state = this.sectionState(0);
			font = Fonts.orange;
			if(state == 2)
			{
				DrawUtil.drawClippedFrame(graphics, GameAssets.questClassImage, 5, this.drawY+1+1, 4
						, GameAssets.questClassImage.getWidth()/4, GameAssets.questClassImage.getHeight(), 1);
				font.drawString(graphics,
						"OBJECTIVE",
						drawOffset,
						this.drawY, Graphics.LEFT);
			}else if(state == 1){
				return;
			}
			this.drawY=this.drawY+font.ascent+font.descent;
			
			font = Fonts.yellow;
			// Here the argument after y is always textTop, whereas paintInfo passes drawY once
			// drawY is below textTop.
			this.drawY = font.drawWrappedClipped(graphics,GameState.currentQuest.notice,
					drawOffset, this.drawY,
					this.textTop, itemWidth,
					this.panelBottom - this.drawY,Graphics.LEFT);
		}
		
		//DETAIL
		switch(GameState.currentQuest.flags)
		{
		case 2:
		{
			if(!StringUtil.isBlank(GameState.currentQuest.extra))
			{
				byte state = this.sectionState(0);
				font = Fonts.white;
				if(state == 2)
				{
					// Flag 2 shows a single line: the extra text followed by (OK).
					Fonts.white.drawString(graphics, GameState.currentQuest.extra+"("+"OK"+")",
							drawOffset,
							this.drawY, Graphics.LEFT);
				}else if(state == 1){
					return;
				}
				this.drawY=this.drawY+Fonts.green.ascent+Fonts.white.descent;
			}
			break;
		}
		case 3:
		{
			if(GameState.currentQuest.memberCount()>0)
			{
				for(byte a=0;a<GameState.currentQuest.memberCount();a++)
				{
					// members holds Card objects. A row is green when current equals max and gray
					// otherwise, for example 5/5 green and 3/5 gray.
					Card m = (Card)GameState.currentQuest.members.elementAt(a);
					byte state = this.sectionState(0);
					font = Fonts.white;
					if(state == 2)
					{
						if(m.current==m.max)
						{
							Fonts.green.drawString(graphics, m.name+"  "+m.current+"/"+m.max,
									drawOffset,
									this.drawY, Graphics.LEFT);
						}else{
							Fonts.gray.drawString(graphics, m.name+"  "+m.current+"/"+m.max,
									drawOffset,
									this.drawY, Graphics.LEFT);
						}
					}else if(state == 1){
						return;
					}
					// Each row advances one white line whether it is drawn or skipped, matching
					// the constructor's count.
					this.drawY=this.drawY+font.ascent+font.descent;
				}
			}
			break;
		}
		case 4:
		{
			if(GameState.currentQuest.itemCount()>0)
			{
				for(byte a=0;a<GameState.currentQuest.itemCount();a++)
				{
					// items holds Graphic objects, compared the same way by rank against stack:
					// 2/2 green, 1/2 gray.
					Graphic m = (Graphic)GameState.currentQuest.items.elementAt(a);
					byte state = this.sectionState(0);
					font = Fonts.white;
					if(state == 2)
					{
						if(m.rank==m.stack)
						{
							Fonts.green.drawString(graphics, m.label+"  "+m.rank+"/"+m.stack,
									drawOffset,
									this.drawY, Graphics.LEFT);
						}else{
							Fonts.gray.drawString(graphics, m.label+"  "+m.rank+"/"+m.stack,
									drawOffset,
									this.drawY, Graphics.LEFT);
						}
					}else if(state == 1){
						return;
					}
					this.drawY=this.drawY+font.ascent+font.descent;
				}
			}
			break;
		}
		default:
			break;
		}
		
		//DESCRIPTION
		if(!StringUtil.isBlank(GameState.currentQuest.leader))
		{
			byte state = this.sectionState(0);
			font = Fonts.orange;
			if(state == 2)
			{
				DrawUtil.drawClippedFrame(graphics, GameAssets.questClassImage, 5, this.drawY+1+1, 4
						, GameAssets.questClassImage.getWidth()/4, GameAssets.questClassImage.getHeight(), 1);
				font.drawString(graphics,
						"DESCRIPTION",
						drawOffset,
						this.drawY, Graphics.LEFT);
			}else if(state == 1){
				return;
			}
			this.drawY=this.drawY+font.ascent+font.descent;
			
			font = Fonts.white;
			this.drawY = font.drawWrappedClipped(graphics,GameState.currentQuest.leader,
					drawOffset, this.drawY,
					this.textTop, itemWidth,
					this.panelBottom - this.drawY,Graphics.LEFT);
			if(this.sectionState(0) == 1) return;
		}
		
		// As in paintInfo, only a paint that finishes inside the viewport disables further
		// down-scrolling.
		this.canScrollBack = false;
	}
	
	
	/**
	 * Mode 3 body: the same header, title and scroll bar as paintInfo, then only the motto under a
	 * DESCRIPTION header.
	 */
	private void paintSimple(Graphics graphics)
	{
		GameCanvas.paintBackground(graphics, (byte)0);
		if(this.scroller != null){
			this.scroller.drawBar(graphics, 174-GameAssets.scrollImage.getWidth(),
					this.textTop, -this.scrollOffset);
		}
		String string;
		if(GameState.currentQuest == null) return;
		
		
		int drawOffset = 8+GameAssets.questClassImage.getWidth()/4;
		TextFont font = Fonts.orange;
		int itemWidth = 176-drawOffset-GameAssets.scrollImage.getWidth()-3;
		
		int i = 3+(14-Fonts.title.ascent)/2;
		string = this.host.session.getCharacter().info.name;
		Fonts.title.drawString(graphics, string,
				drawOffset, i,
				Graphics.LEFT);
		
		
		i = this.textTop-(Fonts.title.ascent+Fonts.title.descent);
		if(this.descriptionText != null){
			this.descriptionText.drawScroll(graphics, drawOffset, i, 176-drawOffset-drawOffset);
		}else{
			Fonts.title.drawString(graphics, GameState.currentQuest.title, drawOffset, i,
					Graphics.LEFT);
		}
		
		this.drawY = this.textTop;
		this.drawY=this.drawY+this.scrollY;
		//DESCRIPTION
		if(!StringUtil.isBlank(GameState.currentQuest.motto))
		{
			byte state = this.sectionState(0);
			font = Fonts.orange;
			if(state == 2)
			{
				DrawUtil.drawClippedFrame(graphics, GameAssets.questClassImage, 5, this.drawY+1+1, 4
						, GameAssets.questClassImage.getWidth()/4, GameAssets.questClassImage.getHeight(), 1);
				font.drawString(graphics,
						"DESCRIPTION",
						drawOffset,
						this.drawY, Graphics.LEFT);
			}else if(state == 1){
				return;
			}
			this.drawY=this.drawY+font.ascent+font.descent;
			
			font = Fonts.white;
			this.drawY = font.drawWrappedClipped(graphics,GameState.currentQuest.motto,
					drawOffset, this.drawY,
					this.textTop, itemWidth,
					this.panelBottom - this.drawY,Graphics.LEFT);
			if(this.sectionState(0) == 1) return;
		}
		this.canScrollBack = false;
	}
	
	
	/**
	 * Up and down are tested before the mode switch, so they scroll in every mode; other keys go
	 * to the mode. Up works only while scrollY is below 0, and down only while canScrollBack. With
	 * an orange line of 12 and scrollUnit 4, two downs give scrollY -24 and scrollOffset -8.
	 */
	public final void keyPressed(int code)
	{
		if(Fonts.isUp(code,false))
		{
			if(this.scrollY < 0){
				this.scrollY+=Fonts.orange.ascent+Fonts.orange.descent;
				this.scrollOffset += this.scrollUnit;
				this.canScrollBack=true;
			}
		}else if(Fonts.isDown(code,false))
		{
			if(this.canScrollBack){
				this.scrollY-=(Fonts.orange.ascent+Fonts.orange.descent);
				this.scrollOffset -= this.scrollUnit;
			}
		}else{
			switch(this.mode) {
			case 1:
			{
				if(Fonts.isFire(code,false))
				{
					if(this.acceptMode){
						// onMessage handles protocol ids 3006 and 3007, the ids sent here for
						// accept and for finish.
						this.host.request((byte)0,true,true,(short)3006,GameState.serverUrl);
					}else{
						this.host.request((byte)0,true,true,(short)3007,GameState.serverUrl);
					}
				}else if(Fonts.isBack(code))
				{
					// Back from the main panel clears the quest and the panel. Back from an
					// overlay closes only the overlay, and keeps currentQuest when the panel
					// beneath is also a QuestDetailPanel, which still reads it.
					if(this.host.panel == this){
						GameState.currentQuest=null;
						this.host.panel = null;
					}else if(this.host.overlay != null && this.host.overlay instanceof QuestDetailPanel){
						this.host.overlay = null;
						if(this.host.panel == null || !(this.host.panel instanceof QuestDetailPanel)){
							GameState.currentQuest=null;
						}
					}
				}
				break;
			}
			case 2:
			{
				if(Fonts.isUp(code,false)){
					if(this.scroller != null)
					{
						this.scrollY+=(Fonts.white.ascent+Fonts.white.descent);
						if(this.scrollY> 0){this.scrollY= 0;}
						this.canScrollBack=true;
						this.scrollOffset = this.scrollY * this.scroller.trackLength/this.scroller.maxValue;
					}
				}else if(Fonts.isDown(code,false) && this.canScrollBack){
					this.scrollY-=(Fonts.white.ascent+Fonts.white.descent);
					if(this.scroller != null)
					{
						this.scrollOffset = this.scrollY * this.scroller.trackLength/this.scroller.maxValue;
					}
				}else if(Fonts.isBack(code)){
					// Back in mode 2 drops the quest and closes the overlay or panel through
					// reset.
					this.reset();
				}
				break;
			}
			case 3:
			{
				if(Fonts.isFire(code,false))
				{
					// When host.effect is set, the finished quest is removed from the character's
					// list, and action 126 is removed too once no quests remain.
					if(this.host.effect != null){
						GameCharacter character=this.host.session.getCharacter();
						if(character != null){
							character.info.removeUnion(GameState.currentQuest.id);
							if(character.info.getUnionCount()==0){character.info.removeAction((byte)126);}
						}
					}
					// With no pending quest, OK just closes the screen.
					if(GameState.pendingQuest == null)
					{
						this.reset(); return;
					}
					// Copies the pending quest's scalar fields into a new UnionData, plus a fresh
					// Graphic for its owner, before the pending quest's lists are cleared and it
					// is dropped; members and items are not copied.
					GameState.currentQuest = new UnionData();
					GameState.currentQuest.id = GameState.pendingQuest.id;
					GameState.currentQuest.title = GameState.pendingQuest.title;
					GameState.currentQuest.rank = GameState.pendingQuest.rank;
					GameState.currentQuest.leader = GameState.pendingQuest.leader;
					GameState.currentQuest.notice = GameState.pendingQuest.notice;
					GameState.currentQuest.score = GameState.pendingQuest.score;
					GameState.currentQuest.level = GameState.pendingQuest.level;
					if(GameState.pendingQuest.owner != null)
					{
						Graphic graphic = new Graphic();
						graphic.kind = GameState.pendingQuest.owner.kind;
						graphic.name = GameState.pendingQuest.owner.name;
						graphic.id = GameState.pendingQuest.owner.id;
						graphic.rank = GameState.pendingQuest.owner.rank;
						graphic.icon = GameState.pendingQuest.owner.icon;
						GameState.currentQuest.owner = graphic;
					}
					GameState.pendingQuest.clearLists();
					GameState.pendingQuest = null;
					// The pending quest gets a new panel in the same slot, laid out for its info view.
					if(this.host.panel == this){
						this.host.panel = new QuestDetailPanel(this.host,(byte)1,true);
					}else{
						this.host.overlay = new QuestDetailPanel(this.host,(byte)1,true);
					}
				}
				break;
			}
			}
		}
	}
	
	public final void keyReleased(int keyCode)
	{
	}
	
	public final void onCommand(byte commandId)
	{
	}
	
	/**
	 * Drops the current quest and closes the open overlay if there is one, otherwise the main
	 * panel. After an overlay is closed with host.effect set, the panel beneath is reset when the
	 * character has no quests left, and updated otherwise.
	 */
	public final void reset()
	{
		if(GameState.currentQuest != null)
		{
			GameState.currentQuest.clearLists();
			GameState.currentQuest = null;
		}
		if(this.host.overlay != null){
			this.host.overlay = null;
			
			if(this.host.effect != null){
				GameCharacter character = this.host.session.getCharacter();
				if(character != null){
					if(character.info.getUnionCount() == 0){
						character.info.removeAction((byte)126);
						if(this.host.panel != null){
							this.host.panel.reset();
						}
					}else{
						if(this.host.panel != null){
							this.host.panel.update();
						}
					}
				}
			}
		}else{
			this.host.panel = null;
		}
	}
	
	public final void onVisibilityChange(boolean visible){}
	/**
	 * Handles replies to accept (3006) and finish (3007). resultCode 1 means success, and codes
	 * from 2 up show an error box, each with its own GameText message. Unlisted codes and other
	 * protocols do nothing.
	 */
	public final void onMessage(ServerRequest request, byte resultCode)
	{
		if(request == null) return;
		switch(request.protocolId)
		{
		case 3006:
		{
			switch(resultCode)
			{
			case 1:
			{
				// On accept success, the quest is first removed from the current character when
				// host.effect is set, then added to the character found by GameState.characterId.
				GameCharacter character = null;
				if(this.host.effect != null){
					character = this.host.session.getCharacter();
					if(character != null){
						character.info.removeUnion(GameState.currentQuest.id);
						if(character.info.getUnionCount()==0){character.info.removeAction((byte)126);}
					}
				}
				// characterId 0 means no character is selected. The first entry in an empty list
				// is preceded by a QUEST header item at index 0.
				if(GameState.characterId != 0
						&& (character = this.host.session.findCharacter((short) GameState.characterId))!=null && character.info != null){
					if(character.info.getUnionCount()==0)
					{
						character.info.insertAction(0, new MenuItem("QUEST", (byte)126, true));
					}
					// The character's list records only id, title, rank and the current state.
					UnionData data = new UnionData();
					data.id = GameState.currentQuest.id;
					data.title = GameState.currentQuest.title;
					data.rank = GameState.currentQuest.rank;
					data.state = GameState.currentState;
					character.info.addUnion(data);
				}
				// Closes the screen once the quest is recorded.
				this.reset();
				break;
			}
			case 2:
			{
				// Accept failures leave the panel open; the finish failures below also reset it.
				this.host.dialog = new MessageBox(this.host, GameText.getErrorMessage((byte)-1), (byte)0);
				break;
			}
			case 3:
			{
				this.host.dialog = new MessageBox(this.host, GameText.getErrorMessage((byte)8), (byte)0);
				break;
			}
			case 4:
			{
				this.host.dialog = new MessageBox(this.host, GameText.getErrorMessage((byte)10), (byte)0);
				break;
			}
			case 5:
			{
				this.host.dialog = new MessageBox(this.host, GameText.getErrorMessage((byte)11), (byte)0);
				break;
			}
			case 6:
			{
				this.host.dialog = new MessageBox(this.host, GameText.getErrorMessage((byte)12), (byte)0);
				break;
			}
			}
			break;
		}
		case 3007:
		{
			switch(resultCode)
			{
			case 1:
			{
				// Finish success switches this panel to the mode 3 OK view. textTop, panelBottom
				// and scroller keep the values the constructor measured.
				this.mode = 3;
				break;
			}
			case 2:
			{
				this.host.dialog = new MessageBox(this.host, GameText.getErrorMessage((byte)-1), (byte)0);
				// Shows the error, then closes the screen.
				this.reset();
				break;
			}
			case 3:
			{
				this.host.dialog = new MessageBox(this.host, GameText.getErrorMessage((byte)9), (byte)0);
				this.reset();
				break;
			}
			case 4:
			{
				this.host.dialog = new MessageBox(this.host, GameText.getErrorMessage((byte)10), (byte)0);
				this.reset();
				break;
			}
			case 5:
			{
				this.host.dialog = new MessageBox(this.host, GameText.getErrorMessage((byte)11), (byte)0);
				this.reset();
				break;
			}
			}
			break;
		}
		}
	}
	// 0: above the visible area, 1: below it, 2: visible
	private byte sectionState(int offset)
	{
		// offset extends the row's bottom, but the callers shown pass 0, so only drawY is tested.
		// With textTop 40 and panelBottom 150, drawY 30 gives 0, 160 gives 1 and 100 gives 2.
		if(this.drawY < this.textTop) return 0;
		if(this.drawY+offset > this.panelBottom) return 1;
		return 2;
	}
};
