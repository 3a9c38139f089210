/*
 * Reads a chain description once and resolves each named role to a Class, then makes engine parts
 * on demand by calling a public constructor with fixed parameter types through reflection. Source,
 * aggregator and global classes must offer constructors taking (MPSFarmConfig, Map), (Source[],
 * Map) and (Provider, Map) respectively. Description errors surface as IOException while the
 * builder is made; construction errors surface later as IllegalStateException.
 */
package com.pelvaro.wing.facadesupport;

import com.pelvaro.wing.config.MPSFarmConfig;
import com.pelvaro.wing.core.Provider;
import com.pelvaro.wing.core.Source;

import java.io.IOException;
import java.io.InputStream;
import java.util.Map;
import javax.xml.parsers.DocumentBuilderFactory;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Makes the parts of the engine from a chain description: an XML document whose root holds
 * &lt;source class="..."/&gt;, &lt;aggregator class="..."/&gt; and optionally &lt;global class="..."/&gt;.
 */
public class ProviderChainBuilder {
  private final Class source, aggregator, global;

  /** Reads and closes in; a null stream or a description that doesn't parse is an IOException. */
  public ProviderChainBuilder(InputStream in) throws IOException {
    if (in == null) {
      throw new IOException("No provider chain description");
    }
    // Any parser or class loading failure becomes an IOException carrying the original's text;
    // IOExceptions pass through unchanged, and past the null check the stream is closed on every
    // path.
    try {
      Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in).getDocumentElement();
      source = part(root, "source", true);
      aggregator = part(root, "aggregator", true);
      global = part(root, "global", false);
    } catch (IOException e) {
      throw e;
    } catch (Exception e) {
      throw new IOException(e.toString());
    } finally {
      in.close();
    }
  }

  private static Class part(Element root, String role, boolean required) throws Exception {
    // Searches all descendants, not only direct children, and uses the first match when a role
    // appears more than once.
    NodeList nodes = root.getElementsByTagName(role);
    if (nodes.getLength() == 0) {
      if (required) {
        throw new IOException("The chain names no " + role);
      }
      return null;
    }
    // A name that Class.forName cannot load ends up as an IOException from the constructor.
    return Class.forName(((Element) nodes.item(0)).getAttribute("class"));
  }

  public Source createSource(MPSFarmConfig farm, Map params) {
    return (Source) make(source, new Class[] {MPSFarmConfig.class, Map.class}, new Object[] {farm, params});
  }

  public Provider createAggregator(Source[] sources, Map params) {
    return (Provider) make(aggregator, new Class[] {Source[].class, Map.class}, new Object[] {sources, params});
  }

  /** The global provider over engine, or null when the chain names none. */
  public Provider createGlobal(Provider engine, Map params) {
    return global == null ? null
      : (Provider) make(global, new Class[] {Provider.class, Map.class}, new Object[] {engine, params});
  }

  private static Object make(Class c, Class[] types, Object[] args) {
    try {
      // Needs a public constructor with exactly these parameter types; any failure, including one
      // thrown by that constructor, becomes an IllegalStateException.
      return c.getConstructor(types).newInstance(args);
    } catch (Exception e) {
      throw new IllegalStateException("Cannot make " + c.getName() + ": " + e);
    }
  }
}
