/*
 * Runs testConexion.main with a center name on standard input and captures its output, then checks
 * the per-domain listing, the user counts, the domain count and the timing line.
 */
package org.elsatia.ciat.auth;

import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.PrintStream;

import org.elsatia.ciat.stubs.ActiveDirectoryStandIn;
import org.junit.BeforeClass;
import org.junit.Test;

public class TestConexionTest
{
	@BeforeClass
	public static void startDirectory() throws Exception
	{
		ActiveDirectoryStandIn.start();
	}

	/**
	 * Puts System.in and System.out back in finally, so a main that throws can't leave later tests
	 * reading from or printing into these buffers.
	 */
	private static String run(String center, String... args)
	{
		InputStream in = System.in;
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		// The center name plus a newline is the whole of what main gets to read.
		System.setIn(new ByteArrayInputStream((center + "\n").getBytes()));
		System.setOut(new PrintStream(printed, true));
		try
		{
			testConexion.main(args);
		}
		finally
		{
			System.setIn(in);
			System.setOut(out);
		}
		return printed.toString();
	}

	@Test
	public void listsTheUsersOfTheCenterTyped()
	{
		String printed = run("CIAT", "aperez", "Ana.Pass1");
		assertTrue(printed, printed.startsWith("Centro a consultar: "));
		assertTrue(printed, printed.contains("CIAT.CGIARAD.ORG\n   Ana Perez  +57 2 445 0001  a.perez@cgiar.example\n"
				+ "   Carlos Gomez  +57 2 445 0002  c.gomez@cgiar.example\n"
				+ "   Luisa Rojas  +57 2 445 0003  l.rojas@cgiar.example\n   3 usuarios.\n1 Dominio (s)\n"));
		assertTrue(printed, printed.contains("### Tiempo tomado en la busqueda = "));
	}

	@Test
	public void emptyCenterListsTheGlobalAddressList()
	{
		// An empty center lists every domain; each domain's block ends with its own count line
		// before the next domain's name, and the last line is the number of domains.
		String printed = run("", "bsantoso", "Budi.Pass1", "CIFOR.CGIARAD.ORG");
		assertTrue(printed, printed.contains("   3 usuarios.\nCIFOR.CGIARAD.ORG\n   Budi Santoso"));
		assertTrue(printed, printed.contains("   2 usuarios.\n2 Dominio (s)\n"));
	}
}
