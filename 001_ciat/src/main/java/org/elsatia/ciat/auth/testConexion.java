package org.elsatia.ciat.auth;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Date;

public class testConexion {
    public static void main(String args[]) {
        String login = args[0];
        String password = args[1];
        String domain = "";
        String center = "";
        BufferedReader datos = new BufferedReader(new InputStreamReader(System.in)); 
		ADConexion obj = null;

        if (args.length > 2)
        {
            domain = args[2];
        }

        //Lectura por consola del criterio de busqueda
        System.out.print("Centro a consultar: ");
    	try { center = datos.readLine(); } catch (IOException e) { e.printStackTrace(); }

    	// Obtiene el tiempo de inicio
		Date startTime = new Date();

    	//Realizar la conexion al AD
        if (domain.equals("")) 
			{ obj  = new ADConexion(login, password); } 
		else
			{ obj  = new ADConexion(login, password, domain); }

		// Obtiene el tiempo de final
		Date endTime = new Date();
		System.out.println( "### Tiempo tomado para la verificacion del usuario = " + (endTime.getTime() - startTime.getTime()) + " milisegundos" );
        
        if (obj!= null)
        {
			startTime = new Date();
			
	        obj.printUsers(center);
	
			// Obtiene el tiempo de final
			endTime = new Date();
			System.out.println( "\n### Tiempo tomado en la busqueda = " + (endTime.getTime() - startTime.getTime()) + " milisegundos" );
        }
    }
}
