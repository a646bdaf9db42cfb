@echo off
rem Runs before each start of the dxbx-agent service (WinSW.xml): puts a downloaded update in place.
cd /d "%~dp0"
if exist update\dxbx-agent.jar move /y update\dxbx-agent.jar dxbx-agent.jar
