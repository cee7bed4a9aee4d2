/*
 * Splits a normalized expression string into tokens on demand. Each nextToken call resumes at the
 * shared position, returns the text of one token and records its kind for getTokenType: 1 for an
 * operator, 2 for a number or word, 3 for a quoted string and -1 before any token. Quoted strings
 * are read only when bit 1 of flags is set, and space characters are skipped. The words true and
 * false, in any case, come back as "1" and "0".
 */
package RenviRo;

class ExpressionTokenizer
{
	private String input;
	private int position;
	private int tokenType;
	private int flags = 0;

	public ExpressionTokenizer(String input, int flags)
	{
		this.input = StringUtils.normalize(input);
		this.position = 0;
		this.tokenType = -1;
		this.flags = flags;
	}

	public boolean hasMore()
	{
		if (!StringUtils.isNullOrEmpty(input) && position < input.length())
		{
			return true;
		}
		return false;
	}

	/**
	 * Returns null once the input is used up. A token that ends because a different kind of
	 * character appears returns without advancing, so that character starts the next token.
	 */
	public String nextToken() throws ExpressionSyntaxException
	{
		if (!hasMore())
			return null;

		StringBuffer streamBuffer;
		char streamChar;
		int quoteMode = 0;

		tokenType = -1;
		streamBuffer = new StringBuffer();
		while (position < input.length())
		{
			streamChar = input.charAt(position);
			scan:
			{
				// quoted strings are only recognized when the first flag bit is set
				if ((flags & 1) != 0)
				{
					if (quoteMode != 0)
					{
						// modes 3 and 4 mark an escaped character inside a quote
						if (streamChar == '\\' && quoteMode != 3 && quoteMode != 4)
						{
							// A backslash makes the next character literal, so 'it\'s' yields
							// it's, and the escaped quote is kept rather than ending the string.
							quoteMode = quoteMode == 1 ? 3 : 4;
							break scan;
						}
						if ((quoteMode == 1 && streamChar == '\'') || (quoteMode == 2 && streamChar == '"'))
						{
							// The closing quote is consumed here so that the next call starts
							// after it.
							position++;
							if (tokenType == -1)
							{
								tokenType = 3;
							}
							quoteMode = 0;
							return streamBuffer.toString();
						}
						if (quoteMode == 3)
							quoteMode = 1;
						if (quoteMode == 4)
							quoteMode = 2;
						streamBuffer.append(streamChar);
						break scan;
					}

					if (streamChar == '\'')
						quoteMode = 1;
					else if (streamChar == '"')
						quoteMode = 2;

					if (quoteMode != 0)
					{
						break scan;
					}
				}

				if (!Character.isSpaceChar(streamChar))
				{
					if (Character.isDigit(streamChar) || streamChar == '.' || streamChar == '@')
					{
						if (tokenType == -1)
						{
							tokenType = 2;
						}
						if (tokenType == 2)
						{
							// A number written with a leading dot gets a zero in front, so ".5"
							// becomes "0.5".
							if (streamChar == '.' && streamBuffer.length() == 0)
							{
								streamBuffer.append('0');
							}
							streamBuffer.append(streamChar);
						}
						else if (tokenType == 1)
						{
							return streamBuffer.toString();
						}
					}
					else if (Character.isLetter(streamChar))
					{
						if (tokenType == -1)
						{
							tokenType = 2;
						}

						if (streamBuffer.length() > 0)
						{
							streamBuffer.append(streamChar);
						}
						else if (consumeWord("true"))
						{
							return "1";
						}
						else if (consumeWord("false"))
						{
							return "0";
						}
						else
						{
							streamBuffer.append(streamChar);
						}
					}
					else
					{
						if (tokenType == -1)
						{
							tokenType = 1;
						}
						if (tokenType == 1)
						{
							streamBuffer.append(streamChar);

							switch (streamChar)
							{
								case '!' :
									appendIfNext(streamBuffer, '=');
									break;
								case '&' :
									appendIfNext(streamBuffer, '&');
									break;
								case '*' :
									appendIfNext(streamBuffer, '*');
									break;
								case '<' :
									appendIfNext(streamBuffer, '=');
									break;
								case '=' :
									// A lone = is rejected because only ==, =~ and =# are
									// accepted; the error position given is one-based.
									if (!(appendIfNext(streamBuffer, '=')
											|| appendIfNext(streamBuffer, '~')
											|| appendIfNext(streamBuffer, '#')))
										throw new ExpressionSyntaxException(position + 1,
												"Unknown operator.");
									break;
								case '>' :
									appendIfNext(streamBuffer, '=');
									break;
								case '|' :
									appendIfNext(streamBuffer, '|');
									break;
							}

							// Operators consume their last character here because they always
							// return at once instead of falling through to the shared position++
							// below.
							this.position++;
							return streamBuffer.toString();
						}
						if (tokenType == 2)
						{
							return streamBuffer.toString();
						}
					}
				}
			}

			position++;
		}

		return streamBuffer.toString();
	}

	public int getPosition()
	{
		return position;
	}

	public int getTokenType()
	{
		return tokenType;
	}

	/**
	 * Compares case-insensitively at the current position and advances past the word only when it
	 * matches.
	 */
	private boolean consumeWord(String word)
	{
		int length = word.length();
		if (input.length() >= position + length
				&& input.substring(position, position + length).toLowerCase()
						.equals(word.toLowerCase()))
		{
			position += length;
			return true;
		}
		return false;
	}

	private boolean appendIfNext(StringBuffer buffer, char nextCharacter)
	{
		// Looks one character ahead; on a match it moves position onto that character, which the
		// caller's own position++ then passes.
		if (position + 1 < input.length() && input.charAt(position + 1) == nextCharacter)
		{
			buffer.append(nextCharacter);
			position++;
			return true;
		}
		return false;
	}
}
