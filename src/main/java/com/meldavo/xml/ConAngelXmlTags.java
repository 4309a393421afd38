/*
 * Nests one empty interface for booth tags and declares nothing else.
 */
package com.meldavo.xml;

public interface ConAngelXmlTags {
	public interface BoothsXmlTags {
	}
}
