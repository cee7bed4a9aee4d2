/*
 * Tracks the current path through nested named elements. Each level keeps a name, a settable index
 * and a sibling count in parallel arrays, which double in size together when full. toPath joins
 * the levels with slashes and writes an unnamed level as its one-based position among its
 * siblings.
 */
package RenviRo;

class PathStack
{
	private String[] names = new String[16];
	private int[] indices = new int[16];
	private int[] counts = new int[16];

	private int capacity = 16;
	private int depth = 0;
	private int mark = 0;

	public void push(String name)
	{
		if (this.depth == this.capacity)
		{
			this.capacity *= 2;
			String[] newNames = new String[this.capacity];
			System.arraycopy(this.names, 0, newNames, 0, this.depth);
			this.names = newNames;
			int[] newIndices = new int[this.capacity];
			System.arraycopy(this.indices, 0, newIndices, 0, this.depth);
			this.indices = newIndices;
			int[] newCounts = new int[this.capacity];
			System.arraycopy(this.counts, 0, newCounts, 0, this.depth);
			this.counts = newCounts;
		}
		// A level's count rises with each push at that level and is zeroed by pop for the level
		// just below, so counts number siblings under the current parent: push("a"), push(""),
		// pop, push("") gives /a/[2].
		this.counts[this.depth]++;
		this.names[this.depth] = name;
		this.indices[this.depth] = 0;
		this.depth++;
	}

	public void pop()
	{
		// The check avoids indexing past the arrays when the stack is exactly full.
		if (this.depth < this.capacity)
			this.counts[this.depth] = 0;
		this.depth--;
	}

	public void setMark(int depth)
	{
		this.mark = depth;
	}

	public int getMark()
	{
		return this.mark;
	}

	public String peekName()
	{
		return this.names[this.depth - 1];
	}

	public String getName(int depth)
	{
		return this.names[depth];
	}

	public void setIndex(int index)
	{
	
		this.indices[this.depth - 1] = index;
	}

	/**
	 * Increments the index for the last element on the stack. 
	 */
	public void incrementIndex()
	{
	
		this.indices[this.depth - 1]++;
	}

	public int getIndex(int depth)
	{
		return this.indices[depth];
	}

	public int getDepth()
	{
		return this.depth;
	}

	public String toPath()
	{
		String path = "";
	
		for (int i = 0; i < this.depth; i++)
		{
			if (this.names[i].length() > 0)
			{
				path += "/" + this.names[i];
			}
			else
			{
				path += "/[" + this.counts[i] + "]";
			}
		}
		return path;
	}
}
