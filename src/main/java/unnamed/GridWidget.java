/*
 * Lays out, draws and drives a grid of sprite frames with one selected cell. Each layout step
 * shares one derivation: the cell size is the width of the first item's frame, used for both
 * sides, and the gap is the room left after the cells, split evenly into columns + 1 parts.
 * Pointer presses pick the cell under the point, while keys and the move methods shift
 * selectedIndex. Both report through the dispatch widget's onCommand, with the secondary code for
 * selection changes and the primary code for activation.
 */
package unnamed;

public final class GridWidget extends Widget2
{
	private TextStyle sprite = null;
	private int[] itemIds = null;
	private int rows = 0;
	private int columns = 0;

	public int selectedIndex = 0;
	private int actionCode = 0;
	private int secondaryActionCode = 0;
	private boolean pastEnd = false;

	/**
	 * An action code of -1 sends no event.
	 */
	public GridWidget(TextStyle sprite, int[] itemIds, int rows,int columns, WrappedText label,int actionCode,int secondaryActionCode)
	{
		this.sprite = sprite;
		this.itemIds = itemIds;
		this.rows = rows;
		this.columns = columns;
		this.label = label;
		this.actionCode = actionCode;
		this.secondaryActionCode = secondaryActionCode;
		focusable = true;
		visible = true;
	}

	// Sets the height and derives the width from the cell size and gaps.
	final void setHeight(final int height)
	{
		// Example: height 100, frame width 20 and 3 columns give a gap of (100 - 60) / 4 = 10;
		// with 2 rows the width is 2 * 20 + 1 * 10 = 50. itemIds must hold at least one entry.
		this.height = height;

		final int tileWidth = sprite.frameWidth(itemIds[0]);
		final int gap = (height - (tileWidth * columns)) / (columns + 1);

		width = rows * tileWidth;
		if (rows > 1)
		{
			width += (rows - 1) * gap;
		}
	}

	final void clearPastEnd()
	{
		pastEnd = false;
	}

	final void moveUp()
	{
		// An out-of-range index jumps to the last cell and marks pastEnd.
		if (selectedIndex < 0 || selectedIndex >= (rows * columns))
		{
			selectedIndex = (rows * columns) - 1;
			pastEnd = true;
		} else
		{
			// In the first row the index stays where it is and pastEnd is cleared instead.
			if (selectedIndex >= columns)
			{
				selectedIndex -= columns;
				if (selectedIndex <= 0)
				{
					selectedIndex = 0;
				}
			} else
			{
				pastEnd = false;
			}
		}		
		dirty = true;
	}

	final void moveDown()
	{
		// The first call only sets pastEnd; the selection moves on the next call.
		if (!pastEnd)
		{
			pastEnd = true;
		} else
		{
			if (selectedIndex < 0 || selectedIndex >= (rows * columns))
			{
				selectedIndex = (rows * columns) - 1;
				pastEnd = true;
			} else
			{
				if (selectedIndex < (rows * columns) - 1)
				{
					// Steps one row down, clamped to the last item, so a short final row stops at
					// its last entry.
					selectedIndex += columns;
					if (selectedIndex >= itemIds.length - 1)
					{
						selectedIndex = itemIds.length - 1;
					}
				} else
				{
					pastEnd = false;
				}				
			}
		}
		dirty = true;
	}

	final int getSelectedRowTop()
	{
		final int tileWidth = sprite.frameWidth(itemIds[0]);
		final int gap = (height - (tileWidth * columns)) / (columns + 1);

		// The row top is y + gap + row * (gap + tileWidth); with tile 20, gap 10 and 3 columns,
		// index 4 sits in row 1 and its top is y + 40.
		int result = y + gap;
		final int row = selectedIndex / columns;
		for (int i = 0; i < row; i++)
		{
			result += gap + tileWidth;
		}
		
		return result;
	}

	final int getSelectedRowBottom()
	{
		final int tileWidth = sprite.frameWidth(itemIds[0]);
		final int gap = (height - (tileWidth * columns)) / (columns + 1);

		int result = y + gap;
		final int row = selectedIndex / columns;
		// This loop runs once more than the one in getSelectedRowTop, so the result includes the
		// gap below the row: y + 70 in the same example.
		for (int i = 0; i <= row; i++)
		{
			result += gap + tileWidth;
		}
		
		return result;
	}

	final boolean hasPrevious()
	{
		if (selectedIndex > 0)
		{
			return true;
		} else
		{
			return false;
		}
	}

	final boolean hasNext()
	{
		// True only inside the first rows - 1 rows; with 3 rows of 4 columns, that is indices 0 to
		// 7.
		if (selectedIndex < 0 || selectedIndex > ((rows - 1) * columns) - 1)
		{
			return false;
		} else
		{
			return true;
		}
	}

	final boolean hitsCell(final int x, final int y)
	{
		if(findCellAt(x, y) != -1)
		{
			return true;
		}
		return false;
	}

	private int findCellAt(final int x, final int y)
	{
		final int tileWidth = sprite.frameWidth(itemIds[0]);
		final int gap = (height - (tileWidth * columns)) / (columns + 1);
		for (int i = 0; i < rows; i++)
		{
			for (int j = 0; j < columns; j++)
			{
				// Columns have a leading gap but rows do not, matching drawCells; edges are
				// inclusive, and the first match in row-major order wins.
				final int startX = this.x + j * tileWidth + (j + 1) * gap;
				final int startY = this.y + i * tileWidth + i * gap;
				if (x  >= startX && x  <= startX + tileWidth && y >= startY && y  <= startY + tileWidth)
				{
					return columns * i + j;
				}
			}
		}
		return -1;
	}

	final void handlePress(final Widget2 dispatch, final int x, final int y)
	{
		// Only pointer state 2 selects a cell; other states leave the grid unchanged.
		if (Input.pointerState == 2)
		{
			final int hitIndex = findCellAt(x, y);
			if(hitIndex != -1)
			{
				final int previousIndex = selectedIndex;
				selectedIndex = hitIndex;
				// The secondary code fires only when the selection changes, and always before the
				// primary code.
				if(hitIndex != previousIndex && secondaryActionCode != -1)
				{
					dispatch.onCommand(this, secondaryActionCode);
				}
				if (actionCode != -1)
				{
					dispatch.onCommand(this, actionCode);
				}
				dirty = true;
			}
		}
	}

	final void handleClick(final Widget2 dispatch, final int x, final int y)
	{
		handlePress(dispatch, x, y);
	}

	final void handleKeyInput(final Widget2 dispatch)
	{
		if (Input.upPressed)
		{
			Input.clearKeys();
			// Keys move by a single index, not by a row, and clearKeys consumes the press so that
			// one key steps once.
			if (selectedIndex > 0)
			{
				selectedIndex--;
				if(secondaryActionCode != -1)
				{
					dispatch.onCommand(this, secondaryActionCode);
				}
				dirty = true;
			}
		}

		if (Input.downPressed)
		{
			Input.clearKeys();
			if (selectedIndex < itemIds.length - 1)
			{
				selectedIndex++;
				if(secondaryActionCode != -1)
				{
					dispatch.onCommand(this, secondaryActionCode);
				}
				dirty = true;
			}
		}

		if (Input.okPressed || Input.confirmPressed)
		{
			Input.clearKeys();
			if (actionCode != -1)
			{
				dispatch.onCommand(this, actionCode);
			}
		}
	}

	final void drawCells(final GraphicsContext g, final int offsetX, final int offsetY)
	{
		final TextStyle labelSprite = LevelScreen.getSmallNumbers();
		// Initializes some values.
		final int startX = x + offsetX;
		final int startY = y + offsetY;

		// Draws the grid.
		final int tileWidth = sprite.frameWidth(itemIds[0]);
		final int gap = (height - (tileWidth * columns)) / (columns + 1);

		for (int i = 0; i < rows; i++)
		{
			for (int j = 0; j < columns; j++)
			{
				// In a partial last row, cells past the end of itemIds stay empty.
				if (i * columns + j < itemIds.length)
				{
					sprite.frame = itemIds[i * columns + j];
					sprite.transform = 0;
					sprite.x = (startX + (j * tileWidth) + (j + 1) * gap);
					sprite.y =  (startY + i * tileWidth + i * gap);
					sprite.paint(g);

					if (label != null)
					{
						// Draws the cell's number label.
						labelSprite.frame = 1  + (i * columns + j);
						final int width = labelSprite.frameWidth(labelSprite.frame);
						final int height = labelSprite.frameHeight(labelSprite.frame);
						labelSprite.transform = 0;
						// The label is centered horizontally with a one-pixel shift, and centered
						// vertically in the top half of the tile, pushed down by a fifth of its
						// height.
						labelSprite.x = startX + j * tileWidth + (j + 1) * gap +((tileWidth - width) >> 1)+1;
						labelSprite.y = startY + i * tileWidth + i * gap + (((tileWidth >> 1) - height) >> 1)+
								(height/5);
						labelSprite.paint(g);
					}
				}
			}
		}

		// Draws the selection marker unless it is hidden or the grid has no label.
		if (!Layout.touchScreen && label != null)
		{
			sprite.frame = 68;
			sprite.transform = 0;
            // Row and column come from selectedIndex by integer division, so the marker lines up
            // with the cell drawn above.
            final int row = selectedIndex / columns;
            final int column = selectedIndex - row * columns;
            sprite.x = startX + column * tileWidth + (column + 1) * gap;
            sprite.y = startY + row * tileWidth + row * gap;
			sprite.paint(g);
		}
	}

	protected void paint(final GraphicsContext g)
	{
		drawCells(g, 0, 0);
	}

	// In a menu the grid gets the whole width, which setHeight takes as the horizontal room.
	void fit(final int width)
	{
		setHeight(width);
	}
}
