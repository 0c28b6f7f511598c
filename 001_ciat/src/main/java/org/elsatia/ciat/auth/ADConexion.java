package org.elsatia.ciat.auth;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Random;
import java.util.TreeMap;
import java.util.Vector;

import javax.naming.CommunicationException;
import javax.naming.Context;
import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.directory.Attribute;
import javax.naming.directory.Attributes;
import javax.naming.directory.SearchControls;
import javax.naming.directory.SearchResult;
import javax.naming.ldap.InitialLdapContext;
import javax.naming.ldap.LdapContext;

import org.elsatia.ciat.lib.Md5;

public class ADConexion 
{

	public static String	INITIAL_CONTEXT_FACTORY	= "com.sun.jndi.ldap.LdapCtxFactory";
	public static String	SECURITY_AUTHENTICATION	= "none";
	public static String	HOST					= "dc1.directory.example";
	public static String	PORT					= "3269";
	public static String	DOMAIN_LOOKUP			= "DC=CGIARAD, DC=ORG";
	public static String 	URL 					= "ldaps://".concat(HOST).concat(":".concat(PORT));
	private LdapContext 	ctx						= null;
	private String			login;
	private String			password;
	private String			host;
	private String			domain;
	private int				port;
	// Dominios existentes
	private String[]		domainsArray			= { "CIAT.CGIARAD.ORG", "CIFOR.CGIARAD.ORG", "CIMMYT.CGIARAD.ORG", "CIP.CGIARAD.ORG", "ICARDA.CGIARAD.ORG", "ICRAF.CGIARAD.ORG", "ICRISAT.CGIARAD.ORG", "IFPRI.CGIARAD.ORG", "IITA.CGIARAD.ORG", "ILRI.CGIARAD.ORG", "IPGRI.CGIARAD.ORG", "IRRI.CGIARAD.ORG", "IWMI.CGIARAD.ORG", "WARDA.CGIARAD.ORG", "WORLDFISH.CGIARAD.ORG" };
	// dominios ya consultados
	private boolean[]		domainsChecked			= new boolean[domainsArray.length];
	//Variables necesarios para solicitar el login generico para consultar la lista global de direcciones
	public static String			GENERIC_LOGIN			= "ldapuser";
	public static String			GENERIC_PASSWORD		= "<GENERIC_PASSWORD>";
	
	
	/**
	 * Default conexion que se realiza por medio del un usuario el cual tiene permisos
	 * de lectura y busqueda en cualquier dominio de ADAM y obtener la lista global de direcciones CGIARAD.ORG.
	 * Este usuario es. 
	 * <UL>
	 * <LI><b>UserId:</b> ldapuser </LI>
	 * <LI><b>Dominio:</b> CIAT.CGIARAD.ORG </LI>
	 * </UL>
	 */
	public ADConexion() 
	{
		try 
		{
			//usuario default
			String domain = "CIAT.CGIARAD.ORG";
			String initialCred = GENERIC_LOGIN + "@" + domain;
			Hashtable env = new Hashtable();
			env.put(Context.INITIAL_CONTEXT_FACTORY, INITIAL_CONTEXT_FACTORY);
			env.put(Context.SECURITY_AUTHENTICATION, "simple");
			env.put(Context.SECURITY_PRINCIPAL, initialCred);
			env.put(Context.SECURITY_CREDENTIALS, GENERIC_PASSWORD);
			env.put(Context.PROVIDER_URL, URL);
			ctx = new InitialLdapContext(env, null);
			if (ctx != null) 
			{
				setLogin(GENERIC_LOGIN);
				setPassword(GENERIC_PASSWORD);
				setHost(HOST);
				setDomain(domain);
				setPort(Integer.parseInt(PORT));
			}
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * Constructor de especificacion. Este hace la conexion con el servidor especificado,
	 * a traves del puerto, con las credenciales proporcionadas.
	 * @param login UserId del usuario
	 * @param password Contraseña del usuario o pais
	 * @param domain Dominio al cual pertenece el usuario al cual se le va a hacer login
	 */
	public ADConexion(String login, String password, String domain) 
	{
		try 
		{
			String initialCred = login + "@" + domain;
			Hashtable env = new Hashtable();
			env.put(Context.INITIAL_CONTEXT_FACTORY, INITIAL_CONTEXT_FACTORY);
			env.put(Context.SECURITY_AUTHENTICATION, "simple");
			env.put(Context.SECURITY_PRINCIPAL, initialCred);
			env.put(Context.SECURITY_CREDENTIALS, password);
			env.put(Context.PROVIDER_URL, URL);
			if (hasCredentials(password))
			{
				ctx = new InitialLdapContext(env, null);
			}
			if (ctx != null) 
			{
				setLogin(login);
				setPassword(password);
				setHost(HOST);
				setDomain(domain);
				setPort(Integer.parseInt(PORT));
			}
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
		}
	}

	/**
	 * Constructor especial. El dominio beneficiario como las credenciales que se le dan corresponde a cualquier usuario
	 * que tenga acceso en ADAM. Asi mismo, se selecciona un subdominio aleatoriamente hasta que encuentre el usuario
	 * dentro de los que se tiene almacenado en ADAM.
	 * @param login username
	 * @param password password
	 */
	public ADConexion(String login, String password) 
	{
		int numDomain = 0; //posicion del dominio al cual valida el UserId y password
		String initialCred = "";
		//Se arma el HashTable con las variables que serviran para hacer el login
		Hashtable env = new Hashtable();
		env.put(Context.INITIAL_CONTEXT_FACTORY, INITIAL_CONTEXT_FACTORY);
		env.put(Context.SECURITY_AUTHENTICATION, "simple");
		env.put(Context.SECURITY_CREDENTIALS, password);
		env.put(Context.PROVIDER_URL, URL);
		for (int i = 0; hasCredentials(password) && ctx == null && i < domainsArray.length; i++) 
		{
			try 
			{
				//busca un dominio aleatorio aun no consultado
				numDomain = getRandonDomain();
				domainsChecked[numDomain] = true;
				initialCred = login + "@" + domainsArray[numDomain];
				env.put(Context.SECURITY_PRINCIPAL, initialCred);
				//intenta crear la conexion con el usuario en ese dominio
				ctx = new InitialLdapContext(env, null);
				
			} catch (CommunicationException ce) {
				//No se pudo conectar a la direccion del host especificada
				System.out.println("Connection error. Could not connect to " + HOST);
				break;
			} 
			catch (Exception e) 
			{
				//se intenta con el siguiente dominio
			}
		}
		if (ctx != null) 
		{
			setLogin(login);
			setPassword(password);
			setHost(HOST);
			setDomain(domainsArray[numDomain]);
			setPort(Integer.parseInt(PORT));
		}		
	}
	
	/**
	 * Constructor de especificacion. Este hace la conexion con el servidor especificado,
	 * a traves del puerto, con las credenciales proporcionadas.
	 * @param login UserId del usuario
	 * @param password Contraseña del usuario o pais
	 * @param host Host (centro) donde se hara la conexion inicial
	 * @param port Puerto del servidor del host correspondiente 
	 */
	public ADConexion(String login, String password, String host, int port) 
	{
		int numDomain = 0; //posicion del dominio al cual valida el UserId y password
		String initialCred = "";
		String url = "ldaps://" + host + ":" + port;
		//Se arma el HashTable con las variables que serviran para hacer el login
		Hashtable env = new Hashtable();
		env.put(Context.INITIAL_CONTEXT_FACTORY, INITIAL_CONTEXT_FACTORY);
		env.put(Context.SECURITY_AUTHENTICATION, "simple");
		env.put(Context.SECURITY_CREDENTIALS, password);
		env.put(Context.PROVIDER_URL, url);
		for (int i = 0; hasCredentials(password) && ctx == null && i < domainsArray.length; i++) 
		{
			try 
			{
				//busca un dominio aleatorio aun no consultado
				numDomain = getRandonDomain();
				domainsChecked[numDomain] = true;
				initialCred = login + "@" + domainsArray[numDomain];
				env.put(Context.SECURITY_PRINCIPAL, initialCred);
				//intenta crear la conexion con el usuario en ese dominio
				ctx = new InitialLdapContext(env, null);
				
			} catch (CommunicationException ce) {
				//No se pudo conectar a la direccion del host especificada
				System.out.println("Connection error. Could not connect to " + host);
				break;
			} 
			catch (Exception e) 
			{
				//se intenta con el siguiente dominio
			}
		}
		if (ctx != null) 
		{
			setLogin(login);
			setPassword(password);
			setHost(host);
			setDomain(domainsArray[numDomain]);
			setPort(port);
		}		
	}
	
	/**
	 * Constructor general.
	 * @param login
	 * @param password
	 * @param domain
	 * @param host
	 * @param port
	 */
	public ADConexion(String login, String password, String domain, String host, int port) 
	{
		try 
		{
			String initialCred = login + "@" + domain;
			String url = "ldaps://" + host + ":" + port;
			Hashtable env = new Hashtable();
			env.put(Context.INITIAL_CONTEXT_FACTORY, INITIAL_CONTEXT_FACTORY);
			env.put(Context.SECURITY_AUTHENTICATION, "simple");
			env.put(Context.SECURITY_PRINCIPAL, initialCred);
			env.put(Context.SECURITY_CREDENTIALS, password);
			env.put(Context.PROVIDER_URL, url);
			if (hasCredentials(password))
			{
				ctx = new InitialLdapContext(env, null);
			}
			if (ctx != null) 
			{
				setLogin(login);
				setPassword(password);
				setHost(host);
				setDomain(domain);
				setPort(port);
			}
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
		}
	}

	
	/**
	 * Genera un numero aleatorio de manera que este no se repita durante la sesion del objeto. Estos numeros son proporcionados
	 * para poder seleccionar aleatoriamente un dominio.
	 * @return Un numero de 0 a 14 correspondiendte a uno de los dominios existentes 
	 */
	private int getRandonDomain() 
	{
		Random random = new Random();
		int randomNum = 0;
		do 
		{
			randomNum = random.nextInt(domainsChecked.length);
		} 
		while (domainsChecked[randomNum] == true);
		return randomNum;
	}

	/**
	 * Indica si se suministro una contraseña no vacia; un bind simple con contraseña vacia
	 * se realiza como bind anonimo en el servidor.
	 */
	private static boolean hasCredentials(String password)
	{
		return password != null && password.length() > 0;
	}

	public LdapContext getCtx() 
	{
		return ctx;
	}

	public void setCtx(LdapContext ctx) 
	{
		this.ctx = ctx;
	}

	public String getDomain() 
	{
		return domain;
	}

	public void setDomain(String domain) 
	{
		this.domain = domain;
	}

	public String getHost() 
	{
		return host;
	}

	public void setHost(String host) 
	{
		this.host = host;
	}

	public String getLogin() 
	{
		return login;
	}

	public void setLogin(String login) 
	{
		this.login = login;
	}

	public String getPassword() 
	{
		return password;
	}

	public void setPassword(String password) 
	{
		this.password = password;
	}

	public int getPort() 
	{
		return port;
	}

	public void setPort(int port) 
	{
		this.port = port;
	}

	public String getEncriptedPassword() 
	{
		Md5 crp = new Md5();
		crp.setAlgorithm("MD5");
		crp.setData(password);
		String passEncripted = crp.getDigest();
		return passEncripted;
	}

	public boolean isConnected() 
	{
		if (ctx != null) 
		{
			return true;
		} 
		else 
		{
			return false;
		}
	}

	public LDAPUser getUserData() 
	{
		return (searchUser("(&(sAMAccountName=" + escapeFilterValue(login) + "))"));
	}

	private TreeMap getSubReffromContext() 
	{
		TreeMap domainsTree = null;
		try
		{
			Attributes attr = ctx.getAttributes("DC=CGIARAD,DC=ORG");
			Vector initialCNs = split(attr.get("subRefs").toString().substring("subRefs: ".length()), ", ");
			domainsTree = new TreeMap();
			
			for (int i = 0; i < initialCNs.size(); i++) 
			{
				String inCN = ((String) initialCNs.elementAt(i)).substring("DC=".length());
				String aux = inCN.replaceAll(",DC=", "\\.");
				domainsTree.put(aux, new TreeMap());
			}
		}
		catch (NamingException e) 
		{
			e.printStackTrace();
		}
		
		return domainsTree;
	}
	
	/**
     * Determina de la lista de dominios disponibles, cual es el que contiene el centro deseado
     * @param center Nombre del centro del cual se quiere hallar el dominio correspondiente dentro de la fozesta ADAM 
     */
	private String getDomainfromCenter(String center)
	{
		String domain = "";
		for (int i = 0; i < domainsArray.length; i++)
		{
			if (center.equalsIgnoreCase(domainsArray[i].split("\\.")[0]))
			{
				domain = domainsArray[i];
				break;
			}
		}
		return domain;
	}
	
	/**
     * Regresa el nombre del dominio al cual pertenece un usuario dado su distinguishedName
     * @param distinguishedName Nombre distinguido (distinguishedName) del usuario
     * @return domain Nombre del dominio del usuario
     */	
	private String getDomainfromDistinguishedName(String distinguishedName)
	{
		String domain = "";
		String auxiliar = distinguishedName.substring(0, distinguishedName.indexOf(",DC=CGIARAD,DC=ORG"));
		auxiliar = auxiliar.substring(auxiliar.lastIndexOf("=") + 1);
		domain = auxiliar + ".CGIARAD.ORG";
		return domain;
	}
	
	/**
	* Valida que un atributo este presente en el registro LDAP
    */
	private String validateAttribute(Attribute attr) throws NamingException
	{
		return (attr != null? attr.get().toString():"");
		
	}
	
	/**
	* Obtiene todos los atributos posibles de un registro encontrado por medio de ADAM
	*/
	private HashMap getAllAttributes(Attributes attrs) throws NamingException
	{
		HashMap attribs = new HashMap();
        Attribute atributoActual = null;
        String valoresAtributo = ""; 
        String valorActual = "";
        
		NamingEnumeration ae = attrs.getAll();
		while(ae.hasMore())
		{
			atributoActual = ((Attribute)ae.next());
			valoresAtributo = "";
			
			for (NamingEnumeration e = atributoActual.getAll(); e.hasMore();)
			{
				valorActual = e.next().toString();
				valoresAtributo = valoresAtributo.equals("") ? valorActual: valoresAtributo.concat("- ").concat(valorActual);
			}
			attribs.put(atributoActual.getID(), valoresAtributo); 
		}
		return attribs;
	}
	
	/**
	* Busca un usuario especificado en un dominio especifico
	* @param usersCollection Coleccion de usuarios y dominios
	* @param domain Dominio en el que se quiere buscar al usuario
	* @param userLogin Username (mailNickname) del usuario que se quiere buscar
	* @return Un LDAPUser con toda la informacion del usuario en el dominio
	*/
	public LDAPUser searchUserinTreeMap(TreeMap usersCollection, String domain, String userLogin)
	{
		TreeMap users = ((TreeMap)usersCollection.get(domain));
		LDAPUser user = null;
		if (users != null)
		{
			for (Iterator u = users.keySet().iterator(); u.hasNext(); )
			{
				String llaveUs = (String)u.next();
				user = (LDAPUser) users.get(llaveUs);
				if (user.getLogin().equalsIgnoreCase(userLogin))
				{
					return user;
				}
			}
		}
		return null;
	}
	
	/**
	* Busca un usuario entre todos los dominios suministrados por un treemap
	* @param usersCollection Coleccion de usuarios y dominios
	* @param userLogin Username del usuario especificado
	* @return Un LDAPUser con la informacion del usuario contenida entre todos los dominios
	*/
	public LDAPUser searchUserinTreeMap(TreeMap usersCollection, String userLogin)
	{
		LDAPUser user = null;
		for (Iterator p = usersCollection.keySet().iterator(); p.hasNext(); )
		{
			String llave = (String) p.next();
			TreeMap users = (TreeMap) usersCollection.get(llave);
			if ((users != null) && (users.size() > 0))
			{
				for (Iterator u = users.keySet().iterator(); u.hasNext(); )
				{
					String llaveUs = (String)u.next();
					user = (LDAPUser) users.get(llaveUs);
					if (user.getLogin().equalsIgnoreCase(userLogin))
					{
						return user;
					}
				}
			}
		}
		return null;
	}
	
	
	/**
	* Obtiene los usuarios de un dominio especifico dado un criterio de busqueda
	* @param domainLook Dominio de busqueda
	* @param criteria Criterio de busqueda
	* @return Treemap (Dominio, Treemap(usuarios)) que coincidan en ese dominio
	*/
	public TreeMap getUsers(String domainLook, String criteria)
	{
		TreeMap usersCollection = null;
		LDAPUser user = null;
		if (ctx == null) { return null; }
		criteria = ((criteria != null) && (!criteria.equals( "" ))) ? criteria : "(&(objectClass=*))";
		try 
		{
			
			usersCollection = getSubReffromContext();
			SearchControls sch = new SearchControls(SearchControls.SUBTREE_SCOPE, 0L, 0, null, false, false);			
			String domainLookupString = "dc=".concat( domainLook.replaceAll("\\.",", dc=") );
			NamingEnumeration ctxSearch = ctx.search(domainLookupString, criteria, sch);
			while (ctxSearch.hasMore()) 
			{
				user = new LDAPUser();
				SearchResult bd = (SearchResult) ctxSearch.next();
				Attributes attrs = bd.getAttributes();
				user.setUserId(this.validateAttribute(attrs.get("cn")));
				user.setEmail(this.validateAttribute(attrs.get("mail")));
				user.setFirstName(this.validateAttribute(attrs.get("givenName")));
				user.setMiddleName(this.validateAttribute(attrs.get("initials")));
				user.setLastName(this.validateAttribute(attrs.get("sn")));
				user.setLogin(this.validateAttribute(attrs.get("mailNickname")));
				user.setTelephone(this.validateAttribute(attrs.get("telephoneNumber")));
				user.setAttributes(this.getAllAttributes(attrs));
				String ownDomain = this.getDomainfromDistinguishedName( attrs.get("distinguishedName").get().toString() ); 				
				TreeMap tempTree = (TreeMap)usersCollection.get( ownDomain );
				if (tempTree == null)
				{
					tempTree = new TreeMap();
				}
				tempTree.put(user.getUserId(), user);
				usersCollection.put(ownDomain, tempTree);
			}
			return usersCollection;
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
			usersCollection = null;
		}
		return usersCollection;
	}
	
	/**
	* Obtiene la lista de usuarios pertenecientes al ELSATIA (es decir a todos los dominios existentes en ADAM)
	* para un centro especificado
	* @param center Nombre del centro que se quiere consultar
	* @return Treemap (Dominio, Treemap(usuarios)) de todos los usuarios del centro
	*/	
	public TreeMap getCenterAddressList(String center)
	{
		TreeMap usersCollection = null;
		if ( (center == null) || center.equals("") ){ return null; }
		String criteria = "(&(mail=*))";
		String domainLook = getDomainfromCenter(center);
		if ( (domainLook != null) && !domainLook.equals("") )
		{
			usersCollection = getUsers(domainLook, criteria);
		}
		return usersCollection;
	}
	
	/**
	* Obtiene la lista global de direcciones (GAL)
	* @return Treemap (Dominio, Treemap(usuarios)) de todos los usuario del CGIARAD.ORG
	*/
	public TreeMap getGlobalAddressList()
	{
		TreeMap usersCollection = null;
		String criteria = "(&(mail=*))";
		String domainLook = "CGIARAD.ORG";
		usersCollection	= getUsers(domainLook, criteria);
		return usersCollection;
	}
	
	/**
	* Cierra la conexion abierta con ADAM para un objeto ADConexion
	*/
	public void closeContext()
	{
		try 
		{
			if (ctx != null)
				ctx.close();
		}
		catch (NamingException e) 
		{
			e.printStackTrace();
		}
	}
	
	/**
	* Imprime en jerarquia correspondiente por dominios la informacion de los usuarios suministrados por un TreeMap
	* Este metodo es simplemente para propositos internos como prueba
	* @param center Nombre del centro del cual se quiere imprimir la lista de sus usuarios
	*/
	public void printUsers(String center)
	{
		TreeMap usersCollection = null;
		if ( (center == null) || center.equals( "" ) )	
			{ usersCollection = getGlobalAddressList(); } 
		else  
			{ usersCollection = getCenterAddressList(center); }
		if (usersCollection != null)
		{
			int num = 0;
			for (Iterator p = usersCollection.keySet().iterator(); p.hasNext(); ) 
			{
				String llave = (String) p.next();
				TreeMap users = (TreeMap) usersCollection.get(llave);
				if ((users != null) && (users.size() > 0)) 
				{
					System.out.println(llave);
					int numUs = 0;
					for (Iterator u = users.keySet().iterator(); u.hasNext(); numUs++) 
					{
						String llaveUs = (String) u.next();
						LDAPUser user = (LDAPUser) users.get(llaveUs);
						System.out.println("   " + user.getUserId() + "  " + user.getTelephone() + "  " + user.getEmail());
					}
					System.out.println("   " + numUs + " usuarios.");
					num++;
				}
			}
			System.out.println(num + " Dominio (s)");
		}
		return;
	}

	
	/**
	* Busca un usuario dado un criterio de busqueda
	* @param ldapFilterString Filtro ldap para la busqueda del usuario
	* @return LDAPUser Contiene toda la informacion disponible para el usuario
	*/
	private LDAPUser searchUser(String ldapFilterString) 
	{
		LDAPUser user = null;
		if (ctx == null) { return null; }
		try 
		{
			SearchControls sch = new SearchControls(SearchControls.SUBTREE_SCOPE, 1L, 0, null, false, false);
			String domainLookupString = "dc=CGIARAD, dc=ORG";
			NamingEnumeration ctxSearch = ctx.search(domainLookupString, ldapFilterString, sch);
			if (ctxSearch.hasMore()) 
			{
				user = new LDAPUser();
				SearchResult bd = (SearchResult) ctxSearch.next();
				Attributes attrs = bd.getAttributes();
				user.setUserId(this.validateAttribute(attrs.get("cn")));
				user.setEmail(this.validateAttribute(attrs.get("mail")));
				user.setFirstName(this.validateAttribute(attrs.get("givenName")));
				user.setMiddleName(this.validateAttribute(attrs.get("initials")));
				user.setLastName(this.validateAttribute(attrs.get("sn")));
				user.setLogin(this.validateAttribute(attrs.get("mailNickname")));
				user.setTelephone(this.validateAttribute(attrs.get("telephoneNumber")));
				user.setAttributes(this.getAllAttributes(attrs));
			} 
			ctxSearch.close();
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
		}
		return user;
	}

	/**
	* Escapa los caracteres especiales de un valor que se inserta dentro de un filtro LDAP
	* @param value Valor a escapar
	* @return Valor con los caracteres especiales escapados
	*/
	private static String escapeFilterValue(String value)
	{
		String text = String.valueOf(value);
		StringBuffer escaped = new StringBuffer();
		for (int i = 0; i < text.length(); i++)
		{
			char c = text.charAt(i);
			switch (c)
			{
				case '\\': escaped.append("\\5c"); break;
				case '*': escaped.append("\\2a"); break;
				case '(': escaped.append("\\28"); break;
				case ')': escaped.append("\\29"); break;
				case '\0': escaped.append("\\00"); break;
				default: escaped.append(c);
			}
		}
		return escaped.toString();
	}

	/**
	* Busca un usuario dado su (sAMAccountName)
	* @param nickName Login (mailNickname) del usuario que se quiere buscar
	* @return LDAPUser Contiene toda la informacion disponible para el usuario si lo encontr&oacute;
	*/	
	public LDAPUser searchUserByNickName(String nickName) 
	{
		return (searchUser("(&(sAMAccountName=" + escapeFilterValue(nickName) + "))"));
	}
	

	/**
	 * Metodo para buscar a un usuario en todo el sistema de ADAM por su first name.
	 * @param firstName Nombre del usuario a buscar
	 * @return Objeto LDAPUser con todos los datos del usuario encontrado
	 */	
	public LDAPUser searchUserByFirstName(String firstName) 
	{
		return (searchUser("(&(givenName=" + escapeFilterValue(firstName) + "))"));
	}
	
	/**
	 * Metodo para buscar a un usuario en todo el sistema de ADAM por su lastname name.
	 * @param lastName Apellido del usuario a buscar
	 * @return Objeto LDAPUser con todos los datos del usuario encontrado
	 */
	public LDAPUser searchUserByLastName(String lastName) 
	{
		return (searchUser("(&(sn=" + escapeFilterValue(lastName) + "))"));
	}
	
	/**
	 * Metodo para buscar a un usuario en todo el sistema de ADAM por su email.
	 * @param email email del usuario a buscar
	 * @return Objeto LDAPUser con todos los datos del usuario encontrado
	 */	
	public LDAPUser searchUserByEmail(String email) 
	{
		return (searchUser("(&(mail=" + escapeFilterValue(email) + "))"));
	}

	/**
	 * Metodo para buscar a un usuario en todo el sistema de ADAM.
	 * @param UserId Username o CommonName de cuenta del usuario
	 * @return Objeto LDAPUser con todos los datos del usuario encontrado
	 */
	public LDAPUser searchUserByUserId(String UserId) 
	{
		return (searchUser("(&(cn=" + escapeFilterValue(UserId) + "))"));
	}
	
	
	/**
	* Divide una cadena por el separador dado, omitiendo las partes vacias al inicio
	*/
	private static Vector split(String cadena, String separator) 
	{
		Vector vector = new Vector();
		int i;
		if (cadena == null) 
		{
			cadena = "";
		}
		i = cadena.indexOf(separator, 0);
		if (i == -1) 
		{
			vector.add(cadena);
			return vector;
		} 
		else 
		{
			vector = split(cadena.substring(i + separator.length()), separator);
			if (i != 0) 
			{
				vector.add(0, cadena.substring(0, i));
			}
			return vector;
		}
	}

}
